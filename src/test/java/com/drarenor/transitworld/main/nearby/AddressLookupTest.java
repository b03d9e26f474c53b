/*
 * Checks AddressLookup.buildStations, which turns a nearby-departures response parsed with Gson
 * into stations with their upcoming departures as of a given time. A departure's effective time is
 * its real-time estimate, or its schedule when the estimate is missing or unparseable; departures
 * already past are dropped, as are stations left with none. Those kept are sorted by effective
 * time and indexed once per line and direction.
 */
package com.drarenor.transitworld.main.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarenor.transitworld.main.nearby.json.NearbyResponse;
import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {

    private static String dep(String dir, String time, String real) {
        return "{'name':'1','dir':'" + dir + "','time':'2025-07-03T" + time + "'"
                + (real == null ? "" : ",'real':'2025-07-03T" + real + "'") + "}";
    }

    private static Date time(String hms) throws Exception {
        // Every dep string uses the same local date, so parsed times compare directly as Dates.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse("2025-07-03T" + hms);
    }

    @Test
    public void departedTimesAreDroppedAndEachLineAndDirectionIndexedOnce() throws Exception {
        String json = "{'nearby':[{'stop':{'name':'50 St','distance':120,'x':-73.98,'y':40.76},'departures':{'depTimes':["
                + dep("South Ferry", "10:00:00", "10:03:00") + "," // expected before 10:05: dropped
                + dep("South Ferry", "10:12:00", null) + ","
                + dep("South Ferry", "10:04:00", "10:07:00") + "," // late: still to come
                + dep("Van Cortlandt Park", "10:09:00", null) + ","
                + dep("South Ferry", "10:02:00", null) + "]}}," // scheduled before 10:05: dropped
                + "{'stop':{'name':'5 Av','distance':300,'x':-73.98,'y':40.75},'departures':{'depTimes':["
                + dep("Flushing", "09:59:00", null) + "]}}]}";
        // Now is 10:05, so 5 Av's only departure, at 09:59, is past and that station drops out.
        List<Station> stations = AddressLookup.buildStations(new Gson().fromJson(json, NearbyResponse.class), time("10:05:00"));
        assertEquals(1, stations.size());
        Station station = stations.get(0);
        // The latitude comes from the stop's y.
        assertEquals(40.76, station.latitude, 0);
        List<Date> times = new ArrayList<>();
        for (Departure d : station.departures) times.add(d.time);
        List<Date> expected = new ArrayList<>();
        for (String t : new String[]{"10:07:00", "10:09:00", "10:12:00"}) expected.add(time(t));
        // The late 10:04 train counts at its 10:07 estimate, which puts it ahead of 10:09 and
        // 10:12.
        assertEquals(expected, times);
        // The schedule is kept on the departure next to the estimate.
        assertEquals(time("10:04:00"), station.departures.get(0).scheduled);
        // Two South Ferry departures and one to Van Cortlandt Park remain, giving two keys.
        assertEquals(2, station.departuresByKey.size());
        assertEquals(time("10:07:00"), station.departuresByKey.get("1\nSouth Ferry").iterator().next().time);
    }

    @Test
    public void anUnparseableRealTimeFallsBackToTheScheduledTime() throws Exception {
        String json = "{'nearby':[{'stop':{'name':'50 St','distance':120,'x':-73.98,'y':40.76},'departures':{'depTimes':["
                + "{'name':'1','dir':'South Ferry','time':'2025-07-03T10:02:00','real':'delayed'},"
                + "{'name':'1','dir':'South Ferry','time':'2025-07-03T10:12:00','real':'delayed'}]}}]}";
        List<Station> stations = AddressLookup.buildStations(new Gson().fromJson(json, NearbyResponse.class), time("10:05:00"));
        // "delayed" is not a time, so both fall back to their schedules: 10:02 is past and
        // dropped, while 10:12 is kept.
        assertEquals(1, stations.get(0).departures.size());
        assertEquals(time("10:12:00"), stations.get(0).departures.get(0).time);
    }

    @Test
    public void aResponseWithoutNearbyGivesNoStations() {
        // A response without a nearby list gives an empty result rather than failing.
        assertTrue(AddressLookup.buildStations(new NearbyResponse(), new Date()).isEmpty());
    }
}
