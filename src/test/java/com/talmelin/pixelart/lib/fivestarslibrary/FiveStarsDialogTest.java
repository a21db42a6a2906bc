/*
 * Drives FiveStarsDialog through its real AlertDialog. Each case builds a dialog with upper bound
 * 4, shows it at once with showAfter(0), sets the stars on the found RatingBar and presses OK. The
 * intent the activity was asked to start then shows where the rating was sent, and the listener
 * fields record what the callbacks received. A second case checks the call count kept in
 * preferences.
 */
package com.talmelin.pixelart.lib.fivestarslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FiveStarsDialogTest {

    /**
     * Depth-first search that includes root; returns the first view of the type in child order, or
     * null when none matches.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own activity and fresh sentinels.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * -1 marks a callback that never fired, since ratings run from 0 to 5.
     */
    private int negative = -1;
    private int reviewed = -1;

    private FiveStarsDialog dialog(boolean force, boolean withNegative) {
        FiveStarsDialog dialog = new FiveStarsDialog(activity, "feedback@mail.example");
        dialog.setUpperBound(4);
        dialog.setForceMode(force);
        dialog.setReviewListener(stars -> reviewed = stars);
        if (withNegative) dialog.setNegativeReviewListener(stars -> negative = stars);
        return dialog;
    }

    /** Rates on the shown dialog; returns where it sent the user, or null. */
    private Intent rate(int stars) {
        // The rating bar is found by type because the dialog builds it without an id.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        find(shown.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The review listener must have heard every rating, including ratings that go on to the
        // store.
        assertEquals(stars, reviewed);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ratingsAtOrAboveTheBoundGoToTheStoreAndLowerOnesToFeedback() {
        dialog(false, false).showAfter(0);
        // Four equals the bound, so it counts as high.
        assertEquals("market://details?id=" + activity.getPackageName(), rate(4).getDataString());

        dialog(false, false).showAfter(0);
        Intent mail = rate(3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        dialog(false, true).showAfter(0);
        // With a negative listener set, nothing is started; the listener gets the stars instead of
        // a mail being opened.
        assertNull(rate(2));
        assertEquals(2, negative);

        dialog(true, true).showAfter(0);
        // Force mode sends even one star to the store.
        assertEquals("market://details?id=" + activity.getPackageName(), rate(1).getDataString());
    }

    @Test
    public void showAfterCountsItsCallsBeforeShowing() {
        FiveStarsDialog dialog = dialog(false, false);
        dialog.showAfter(2);
        dialog.showAfter(2);
        // Calls one and two store counts 1 and 2, neither above 2, so nothing has shown yet; the
        // third stores 3.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        dialog.showAfter(2);
        assertEquals(true, ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
