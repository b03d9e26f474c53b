/*
 * Drives TransitMapListActivity under Robolectric and reads the data of the activity each
 * openMapUrl call starts, since the shadow records started intents instead of launching them.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.drarenor.transitworld.main.data.model.TransitMapItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A map without a file opens its link (the item taps themselves are in ScreensJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class TransitMapListActivityTest {

    @Test
    public void mapLinkFallsBackToTheAgencyUrlAndGetsAScheme() {
        TransitMapListActivity activity = Robolectric.buildActivity(TransitMapListActivity.class).setup().get();
        activity.openMapUrl(new TransitMapItem("Ferry", "", "www.siferry.com", "", "", "", ""));
        assertEquals("https://www.siferry.com", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.openMapUrl(new TransitMapItem("Ferry", "", "www.siferry.com", "", "", "http://127.0.0.1:8765/ferry", ""));
        assertEquals("http://127.0.0.1:8765/ferry", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
