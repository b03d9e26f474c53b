/*
 * Exercises the station, stop and departure list adapters under Robolectric. Filtering goes
 * through each adapter's Filter, whose result reaches the adapter only when the paused main looper
 * is idled, so the filter helper polls and idles until the listener fires. A ListView is also laid
 * out to check that rows added after binding show up.
 */
package com.drarenor.transitworld.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ListView;

import com.drarenor.transitworld.main.offline.TransitDeparture;
import com.drarenor.transitworld.main.transit.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterAdaptersTest {

    /** Filters and waits for the result to be published; returns the rows shown. */
    private static int filter(Filterable adapter, String text) throws InterruptedException {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        final boolean[] done = {false};
        // Only completion is taken from the listener; the visible rows are read back through
        // getCount.
        adapter.getFilter().filter(text, count -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        while (!done[0]) {
            // The 5 s deadline turns a result that never arrives into a failure instead of an
            // endless loop.
            assertTrue("filter timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The filtered result is posted to the main looper, and idling it is what delivers the
            // result to the adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Assumes each adapter passed in extends BaseAdapter.
        return ((BaseAdapter) adapter).getCount();
    }

    private static Station station(String name) {
        // Only the name matters to the filter test; the other arguments are blank or zero.
        return Station.create("", name, "0", "", 0, 0, false);
    }

    @Test
    public void stationsFilterByNameIgnoringCaseAndAnEmptyTextShowsAll() throws Exception {
        ArrayList<Station> all = new ArrayList<>(Arrays.asList(station("50 St"), station("Times Sq-42 St"), station("34 St-Herald Sq")));
        StationFilterAdapter adapter = new StationFilterAdapter(RuntimeEnvironment.getApplication(), all);
        // "SQ" matches "Times Sq-42 St" and "34 St-Herald Sq" regardless of case but not "50 St".
        assertEquals(2, filter(adapter, "SQ"));
        // Times Sq comes first, so matches keep the order of the source list.
        assertEquals("Times Sq-42 St", ((Station) adapter.getItem(0)).name);
        assertEquals(0, filter(adapter, "penn"));
        assertEquals(3, filter(adapter, ""));
        // After an empty filter the adapter's stations still equal the original three.
        assertEquals(all, adapter.stations);
    }

    @Test
    public void listsStartEmptyAndGrow() {
        ArrayList<Station> stations = new ArrayList<>();
        ListView stationList = new ListView(RuntimeEnvironment.getApplication());
        StationFilterAdapter adapter = new StationFilterAdapter(RuntimeEnvironment.getApplication(), stations);
        stationList.setAdapter(adapter);
        stationList.setAdapter(new StopsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()));
        // Swapping to a StopsAdapter and back re-attaches the station adapter to the same list
        // while it still has no rows.
        stationList.setAdapter(adapter);
        for (String name : new String[]{"50 St", "5 Av"}) {
            stations.add(Station.createWithRoutes("", name, "0", "", 0, 0, new String[]{"1"}, new int[]{0xFFEE352E}));
        }
        adapter.notifyDataSetChanged();
        // The list is given an exact 400 by 800 px and laid out twice; its child rows exist only
        // after layout, and both fit.
        for (int pass = 0; pass < 2; pass++) {
            stationList.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            stationList.layout(0, 0, 400, 800);
        }
        // Two children show the rows added to the caller's list after binding reached the view.
        assertEquals(2, stationList.getChildCount());
    }

    @Test
    public void linesMatchOnNameSpaceDirectionAndType() throws Exception {
        // The byte is the type code, where 0 falls in Subway and 57 in Bus.
        ArrayList<TransitDeparture> all = new ArrayList<>(Arrays.asList(
                new TransitDeparture(0, (byte) 0, "", "1", "Broadway - 7 Avenue Local", ""),
                new TransitDeparture(1, (byte) 57, "", "M15", "First Av", "")));
        DepartureFilterAdapter adapter = new DepartureFilterAdapter(all);
        // "BUS" matches M15 only through the name of its type code, ignoring case.
        assertEquals(1, filter(adapter, "BUS"));
        assertEquals("M15", ((TransitDeparture) adapter.getItem(0)).getName());
        // "1 broad" matches the line name, a space and the start of its direction.
        assertEquals(1, filter(adapter, "1 broad"));
        assertEquals("1", ((TransitDeparture) adapter.getItem(0)).getName());
    }
}
