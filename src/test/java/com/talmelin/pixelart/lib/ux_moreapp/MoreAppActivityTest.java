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
    public void linksAAndBOpenTheirUrls() {
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        activity.findViewById(R.id.ma_link_a).performClick();
        assertEquals("https://example.com/apps/a", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ma_link_b).performClick();
        assertEquals("https://example.com/apps/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
