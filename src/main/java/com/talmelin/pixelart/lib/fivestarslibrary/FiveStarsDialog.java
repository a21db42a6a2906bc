/*
 * Shows a star-rating dialog after a counted number of calls and routes the chosen rating.
 * showAfter keeps its call count in private shared preferences, so the count survives restarts and
 * is shared by every instance in the app. Once the count passes the threshold, show builds the
 * layout and keeps the RatingBar in a field. The OK button calls back into onClick, which reads
 * that field, so onClick relies on show having run first. The setters only store values, which
 * take effect at the next show or click.
 */
package com.talmelin.pixelart.lib.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks for one to five stars. A rating at or above the upper bound, or any rating in force mode,
 * opens the app's store page; a lower one goes to the negative review listener, or, with none set,
 * to a feedback mail.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {
    /**
     * Preference file and key that hold the call count across launches.
     */
    private static final String SP_NAME = "five stars";
    private static final String SP_NUM_OF_ACCESS = "num of access";

    private Context context;
    private String supportEmail;
    private String title;
    private String rateText;
    private boolean isForceMode = false;
    /**
     * Lowest star count sent to the store: with the default 3, three stars go to the store and two
     * do not.
     */
    private int upperBound = 3;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    /**
     * Set by show and read by onClick; it stays null until the dialog has been shown once.
     */
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRateText(String rateText) {
        this.rateText = rateText;
    }

    public void setForceMode(boolean forceMode) {
        this.isForceMode = forceMode;
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public void setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
    }

    public void setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
    }

    /**
     * Counts this call; the dialog shows once more than numberOfAccess calls have been counted,
     * so 0 shows it at once.
     */
    public void showAfter(int numberOfAccess) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Each call adds one and commits at once, whether or not the dialog then shows, so after
        // the threshold every later call shows it again.
        int count = sp.getInt(SP_NUM_OF_ACCESS, 0) + 1;
        sp.edit().putInt(SP_NUM_OF_ACCESS, count).commit();
        // Example: showAfter(2) stores 1 and 2 on the first two calls and shows on the third, when
        // 3 > 2.
        if (count > numberOfAccess)
            show();
    }

    private void show() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(rateText);
        view.addView(text);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole-star steps, so the int cast in onClick loses nothing.
        ratingBar.setStepSize(1f);
        view.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Cancel has no listener: it only closes the dialog, and no review or negative listener
        // hears of it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A bar left untouched reads 0, which counts as a low rating unless force mode is on.
        int stars = (int) ratingBar.getRating();
        // The review listener hears every OK press before routing, including presses that go on to
        // the store.
        if (reviewListener != null)
            reviewListener.onReview(stars);
        // Force mode sends even one star to the store; otherwise the bound is inclusive, so with
        // upperBound 4 a four goes to the store and a three does not.
        if (isForceMode || stars >= upperBound) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } else if (negativeReviewListener != null) {
            negativeReviewListener.onNegativeReview(stars);
        } else {
            // With no negative listener set, a low rating opens a mail to the support address with
            // the package name in the subject.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
            mail.putExtra(Intent.EXTRA_SUBJECT, "App report (" + context.getPackageName() + ")");
            context.startActivity(mail);
        }
    }
}
