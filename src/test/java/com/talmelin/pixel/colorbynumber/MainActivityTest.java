/*
 * Checks what the app's own splash leaves behind once its start-up has run: the resource ids it
 * stored in the "sp key" preferences, a seeded pour count of 3, and a started category screen,
 * with the splash itself finishing.
 */
package com.talmelin.pixel.colorbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talmelin.pixelart.lib.ux_category.CategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startStoresIdsSeedsPoursThenOpensCategories() {
        // Background tasks run in place and the looper is drained, so the stored values are there
        // before they are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences sp = activity.getSharedPreferences("sp key", Context.MODE_PRIVATE);
        // A default of 0 makes a missing key fail the check, since resource ids are never 0.
        assertEquals(R.string.app_name, sp.getInt("app name", 0));
        assertEquals(R.string.ad_bn, sp.getInt("ads banner id", 0));
        assertEquals(R.string.ad_vidio, sp.getInt("ads video", 0));
        // A default of -1 tells a missing key apart from a stored zero.
        assertEquals(3, sp.getInt("total pouring", -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
