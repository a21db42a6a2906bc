/*
 * Steps through a fixed set of FAQ pages, each an image paired with a text, using left and right
 * buttons in the layout plus a back button in the top bar. incId indexes both arrays in parallel,
 * and showFAQId renders the current page and hides whichever arrow would step past either end.
 */
package com.talmelin.pixelart.lib.ux_faq;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;
import com.talmelin.pixelart.lib.ux.BaseActivity;

public class FaqActivity extends BaseActivity implements View.OnClickListener {
    private int incId;
    /**
     * Must stay the same length as txtId, because both arrays are read with the same index.
     */
    private int[] imgId={R.drawable.fq_1,R.drawable.fq_2,R.drawable.fq_3};
    private int[] txtId={R.string.fq_1,R.string.fq_2,R.string.fq_3};
    private ImageView faqImg;
    private TextView faqText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        findViewById(R.id.top_bar_check).setVisibility(View.GONE);
        findViewById(R.id.top_bar_menu).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.top_bar_title)).setText(R.string.title_faq);
        faqImg= findViewById(R.id.faq_img);
        faqText= findViewById(R.id.faq_text);
        findViewById(R.id.faq_bt_left).setOnClickListener(this);
        findViewById(R.id.faq_bt_right).setOnClickListener(this);
        // Starts at the first page, which onResume then renders, so each new instance opens on
        // page one.
        incId=0;
    }
    @Override
    protected void onResume() {
        super.onResume();
        showFAQId();
    }

    private void showFAQId() {
        faqText.setText(txtId[incId]);
        faqImg.setImageResource(imgId[incId]);
        // Both arrows are shown first so that an arrow hidden on an earlier page comes back. With
        // three pages, index 0 hides the left arrow, index 2 hides the right one, and index 1
        // shows both.
        findViewById(R.id.faq_bt_right).setVisibility(View.VISIBLE);
        findViewById(R.id.faq_bt_left).setVisibility(View.VISIBLE);
        if (incId==0){
            findViewById(R.id.faq_bt_left).setVisibility(View.INVISIBLE);
        }else if (incId==imgId.length-1){
            findViewById(R.id.faq_bt_right).setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back) {
            onBackPressed();
        } else if (id == R.id.faq_bt_left) {
            // Only reachable while the left arrow is visible, which keeps incId from going below
            // 0.
            incId--;
            showFAQId();
        } else if (id == R.id.faq_bt_right) {
            incId++;
            showFAQId();
        }
    }
}
