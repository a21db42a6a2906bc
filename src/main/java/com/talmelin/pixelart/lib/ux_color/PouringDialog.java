package com.talmelin.pixelart.lib.ux_color;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.talmelin.pixelart.lib.R;

/**
 * Any of the three buttons closes the dialog, then forwards the click so the listener can tell them
 * apart by view id.
 */
public class PouringDialog implements View.OnClickListener {
    private AlertDialog.Builder builder;
    private Dialog dialog;
    private View.OnClickListener onClickListener;

    public PouringDialog(Activity activity, View.OnClickListener onClickListener) {
        builder = new AlertDialog.Builder(activity);
        this.onClickListener = onClickListener;
        View mView = activity.getLayoutInflater().inflate(R.layout.pouring_dialog, null);
        mView.findViewById(R.id.pour_close).setOnClickListener(this);
        mView.findViewById(R.id.pour_video).setOnClickListener(this);
        mView.findViewById(R.id.pour_sub).setOnClickListener(this);
        builder.setView(mView);
    }

    /**
     * The dialog is built on the first show and shown again on later ones; hide dismisses it and
     * needs show first.
     */
    public void show() {
       if (dialog == null) dialog = builder.create();
       dialog.show();
    }

    @Override
    public void onClick(View v) {
        hide();
        onClickListener.onClick(v);
    }

    public void hide() {
        dialog.dismiss();
    }
}
