/*
 * Steps through FaqActivity's three help pages with its arrow buttons. On each page it checks the
 * text, the image resource and which arrows are shown.
 */
package com.talmelin.pixelart.lib.ux_faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.pixelart.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    /**
     * left and right are View visibility constants. The first page hides the left arrow and the
     * last page hides the right, both as INVISIBLE, so the arrows keep their place in the layout.
     */
    private static void assertPage(FaqActivity faq, int text, int image, int left, int right) {
        assertEquals(faq.getString(text), ((TextView) faq.findViewById(R.id.faq_text)).getText().toString());
        assertEquals(image, shadowOf(((ImageView) faq.findViewById(R.id.faq_img)).getDrawable()).getCreatedFromResId());
        assertEquals(left, faq.findViewById(R.id.faq_bt_left).getVisibility());
        assertEquals(right, faq.findViewById(R.id.faq_bt_right).getVisibility());
    }

    @Test
    public void arrowsStepThroughThreePagesOfTextAndPicture() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertPage(faq, R.string.fq_1, R.drawable.fq_1, View.INVISIBLE, View.VISIBLE);
        faq.findViewById(R.id.faq_bt_right).performClick();
        assertPage(faq, R.string.fq_2, R.drawable.fq_2, View.VISIBLE, View.VISIBLE);
        faq.findViewById(R.id.faq_bt_right).performClick();
        assertPage(faq, R.string.fq_3, R.drawable.fq_3, View.VISIBLE, View.INVISIBLE);
        // Going back from page 3 shows page 2, with both arrows visible again.
        faq.findViewById(R.id.faq_bt_left).performClick();
        assertPage(faq, R.string.fq_2, R.drawable.fq_2, View.VISIBLE, View.VISIBLE);
    }
}
