package com.drarenor.transitworld.main.gtfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drarenor.transitworld.main.transit.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Feed;
import backend.GtfsPacker;

/**
 * The timetable packed from stubs/feed. Stops by index (sorted by name): 0 34 St-Herald Sq, 1 34 St-Penn
 * Station, 2 42 St-Bryant Pk, 3 47-50 Sts-Rockefeller Ctr, 4 5 Av, 5 50 St, 6 Grand Central-42 St,
 * 7 Times Sq-42 St (line 1), 8 Times Sq-42 St (line 7). Days count from 2000-01-01: 9315 is Thursday
 * 2025-07-03, 9316 Friday 2025-07-04 (Weekday off, Weekend on), 9323 Friday 2025-07-11.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitDataSourceTest {
    static final float LAT_50ST = 40.761728f, LON_50ST = -73.983849f;

    static TransitDataSource open(Feed feed) throws Exception {
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".gtfs.db");
        Files.write(db.toPath(), GtfsPacker.pack(feed));
        return new TransitDataSource(RuntimeEnvironment.getApplication());
    }

    static Feed feed() throws Exception {
        return Feed.load(new File("stubs/feed"));
    }

    private static List<Integer> times(List<Connection> connections) {
        List<Integer> times = new ArrayList<>();
        for (Connection c : connections) times.add(c.getDepartureTime());
        return times;
    }

    /** Minutes day * 1440 + first, + step ... for count departures. */
    private static List<Integer> series(int day, int first, int step, int count) {
        List<Integer> times = new ArrayList<>();
        for (int i = 0; i < count; i++) times.add(day * 1440 + first + i * step);
        return times;
    }

    @Test
    public void nearestStopsWithinRangeComeNearestFirstInMeters() throws Exception {
        List<StopWeight> near = open(feed()).findNearestStops(LON_50ST, LAT_50ST, 0, 1000);
        short[] indexes = new short[near.size()];
        for (int i = 0; i < indexes.length; i++) indexes[i] = near.get(i).getStopIndex();
        // Grand Central (1320 m) and the 34 St stops (1377 m, 1401 m) are out of range
        assertArrayEquals(new short[]{5, 3, 8, 7, 2, 4}, indexes);
        float[] meters = {0f, 401.5f, 766.7f, 779.0f, 836.8f, 893.5f};
        for (int i = 0; i < meters.length; i++) assertEquals(meters[i], near.get(i).getWeight(), 2f);
    }

    @Test
    public void aFullListKeepsTheNearest() throws Exception {
        // scanned by index: 2 (837 m), 3 (402 m), 4 (894 m), 5 (0 m), 7 (779 m), 8 (767 m)
        List<StopWeight> near = open(feed()).findNearestStops(LON_50ST, LAT_50ST, 2, 1000);
        assertEquals(2, near.size());
        assertEquals(5, near.get(0).getStopIndex());
        assertEquals(3, near.get(1).getStopIndex());
    }

    @Test
    public void nearbyStopsListsEveryStopByDistanceWithItsLines() throws Exception {
        List<Station> stations = TransitDataHelper.nearbyStops(open(feed()), 40.75529f, -73.987495f);
        List<String> names = new ArrayList<>();
        for (Station s : stations) names.add(s.name);
        assertEquals(Arrays.asList("Times Sq-42 St", "Times Sq-42 St", "42 St-Bryant Pk", "5 Av", "34 St-Herald Sq",
                "34 St-Penn Station", "47-50 Sts-Rockefeller Ctr", "50 St", "Grand Central-42 St"), names);
        assertEquals(26.6, Double.parseDouble(stations.get(1).distance), 1);
        assertArrayEquals(new String[]{"1"}, stations.get(0).routeNames);
        assertArrayEquals(new String[]{"7"}, stations.get(1).routeNames);
        assertArrayEquals(new String[]{"F"}, stations.get(2).routeNames);
    }

    @Test
    public void stopNamesStoredAfterASharedPrefixOrAsTheSameAreRestored() throws Exception {
        TransitDataSource ds = open(feed());
        String[] names = new String[9];
        for (int i = 0; i < 9; i++) names[i] = ds.getStop(i).getName();
        // 1 is stored as prefix length 6 + "Penn Station", 8 as nothing (same as 7)
        assertArrayEquals(new String[]{"34 St-Herald Sq", "34 St-Penn Station", "42 St-Bryant Pk",
                "47-50 Sts-Rockefeller Ctr", "5 Av", "50 St", "Grand Central-42 St", "Times Sq-42 St", "Times Sq-42 St"}, names);
    }

    @Test
    public void departuresOfADayFollowItsServicesAndExceptions() throws Exception {
        TransitDataSource ds = open(feed());
        StopEntry stop = ds.getStop(5);
        Route line1 = stop.getRoutes()[0];
        // an ordinary Friday: Weekday service, every 8 min from 05:00 to 24:52; before 18:00 no next morning
        List<Connection> friday = line1.getNextDepartures(stop, null, 9323 * 1440, true);
        assertEquals(series(9323, 300, 8, 150), times(friday));
        assertEquals("34 St-Penn Station", friday.get(0).getStopStation().getName());
        // 4 July: Weekday off, Weekend on: every 12 min from 06:00 to 24:48
        assertEquals(series(9316, 360, 12, 95), times(line1.getNextDepartures(stop, null, 9316 * 1440, false)));
    }

    @Test
    public void eveningWithUnder40LeftAddsTheNextMorningUntilNoon() throws Exception {
        TransitDataSource ds = open(feed());
        StopEntry stop = ds.getStop(5);
        Route line1 = stop.getRoutes()[0];
        // Thursday 18:30: 48 left (18:36 .. 24:52), nothing added
        assertEquals(series(9315, 1116, 8, 48), times(line1.getNextDepartures(stop, null, 9315 * 1440 + 1110, true)));
        // Thursday 20:00: 37 left (20:04 .. 24:52), then Friday 4 July (Weekend) 06:00 .. 12:00
        List<Integer> expected = series(9315, 1204, 8, 37);
        expected.addAll(series(9316, 360, 12, 31));
        assertEquals(expected, times(line1.getNextDepartures(stop, null, 9315 * 1440 + 1200, true)));
    }

    @Test
    public void stopGroupsMergeSameNamedStopsInRouteOrder() throws Exception {
        Feed feed = feed();
        // line 1 also runs 50 St - Times Sq (of line 7) - 34 St-Penn - 34 St-Herald Sq, 60 times a weekday,
        // and once 50 St - Grand Central - 34 St-Penn (under 20% of the first pattern's 245: ignored)
        trip(feed, "x", new String[]{"126", "725", "128", "D17"}, 60);
        trip(feed, "y", new String[]{"126", "723", "128"}, 1);
        List<List<StopEntry>> groups = open(feed).getRoute(0).getStopGroups();
        List<String> names = new ArrayList<>();
        for (List<StopEntry> group : groups) names.add(group.get(0).getName());
        // the reversed pattern 34 St-Penn - Times Sq - 50 St merges into the first one's groups
        assertEquals(Arrays.asList("50 St", "Times Sq-42 St", "34 St-Penn Station", "34 St-Herald Sq"), names);
        assertEquals(1, groups.get(0).size());
        assertEquals(7, groups.get(1).get(0).getIndex());
        assertEquals(8, groups.get(1).get(1).getIndex());
        assertEquals(2, groups.get(1).size());
    }

    @Test
    public void anUnmatchedStopJoinsRightAfterTheLastMatchedGroup() throws Exception {
        Feed feed = feed();
        // line 1 also runs 50 St - 5 Av - Times Sq - 34 St-Penn, 60 times a weekday
        trip(feed, "z", new String[]{"126", "724", "127", "128"}, 60);
        List<String> names = new ArrayList<>();
        for (List<StopEntry> group : open(feed).getRoute(0).getStopGroups()) names.add(group.get(0).getName());
        assertEquals(Arrays.asList("50 St", "5 Av", "Times Sq-42 St", "34 St-Penn Station"), names);
    }

    @Test
    public void aMissingOrTruncatedTimetableIsEmpty() throws Exception {
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".gtfs.db");
        db.delete();
        TransitDataSource missing = new TransitDataSource(RuntimeEnvironment.getApplication());
        assertEquals(0, TransitDataHelper.nearbyStopInfos(missing, LON_50ST, LAT_50ST, 9315 * 1440, new ArrayList<>()).size());
        assertEquals(0, TransitDataHelper.toRouteInfos(missing).size());
        Files.write(db.toPath(), Arrays.copyOf(GtfsPacker.pack(feed()), 40));
        TransitDataSource truncated = new TransitDataSource(RuntimeEnvironment.getApplication());
        assertEquals(0, truncated.version());
        assertEquals(0, TransitDataHelper.nearbyStops(truncated, LAT_50ST, LON_50ST).size());
    }

    private static void trip(Feed feed, String id, String[] stops, int runs) {
        Feed.Trip t = new Feed.Trip();
        t.route = feed.routes.get("1");
        t.service = feed.services.get("Weekday");
        for (int i = 0; i < stops.length; i++) {
            t.stops.add(feed.stops.get(stops[i]));
            t.offsets.add(2 * i);
        }
        for (int i = 0; i < runs; i++) t.starts.add(400 + 10 * i);
        feed.trips.put(id, t);
    }
}
