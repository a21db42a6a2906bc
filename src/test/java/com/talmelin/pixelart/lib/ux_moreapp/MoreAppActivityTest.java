/*
 * Clicks each of MoreAppActivity's four link views. Each must start an activity whose data string
 * ends in that link's letter, a to d.
 */
package com.talmelin.pixelart.lib.ux_moreapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talmelin.pixelart.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

    @Test
    public void eachLinkOpensItsUrl() {
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        int[] links = {R.id.ma_link_a, R.id.ma_link_b, R.id.ma_link_c, R.id.ma_link_d};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            // "abcd".charAt(i) gives the final letter expected for link i.
            assertEquals("https://example.com/apps/" + "abcd".charAt(i),
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
