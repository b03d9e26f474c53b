/*
 * Tests TransitDataHelper.nearbyStopInfos, which picks the stations near a point and fills each
 * one with its next departures from the packed timetable. It also covers the fallback that borrows
 * another date's times when a day has no service. The feed comes from TransitDataSourceTest,
 * sometimes edited before packing. HomeActivity.holidays is static and shared, so each test that
 * depends on it sets it first.
 */
package com.drarenor.transitworld.main.gtfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import backend.Feed;

/** nearbyStopInfos around 50 St (see TransitDataSourceTest for the stops and day numbers). */
@RunWith(RobolectricTestRunner.class)
public class TransitDataHelperTest {
    /**
     * Seven yyMMdd dates, Sunday 2026-01-04 through Saturday 2026-01-10, one per weekday; the
     * tests below show a day without service borrows the entry for its own weekday, and a holiday
     * borrows the Sunday one.
     */
    static final List<String> ALTERNATE = Arrays.asList("260104", "260105", "260106", "260107", "260108", "260109", "260110");

    private static List<Station> near(TransitDataSource ds, int minutes, List<String> alternate) {
        return TransitDataHelper.nearbyStopInfos(ds, TransitDataSourceTest.LON_50ST, TransitDataSourceTest.LAT_50ST, minutes, alternate);
    }

    /**
     * Local-time milliseconds; the month is zero-based, which is why callers pass Calendar
     * constants.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    /** The Weekend service runs only on the alternate Sunday 2026-01-04 and Saturday 2026-01-10. */
    private static TransitDataSource weekendOnlyOnAlternateDates() throws Exception {
        Feed feed = TransitDataSourceTest.feed();
        Feed.Service weekend = feed.services.get("Weekend");
        // Clearing every weekday bit and the feed's own exceptions leaves the two added dates as
        // the only days Weekend runs.
        weekend.weekdays = 0;
        weekend.exceptions.clear();
        weekend.exceptions.put(LocalDate.of(2026, 1, 4), true);
        weekend.exceptions.put(LocalDate.of(2026, 1, 10), true);
        // Packs the edited feed into the app's timetable file and opens it.
        return TransitDataSourceTest.open(feed);
    }

    @Test
    public void nearestStationsWithTheirNext40DeparturesIndexedPerLineAndDirection() throws Exception {
        // Thursday 2025-07-03 20:00
        List<Station> stations = near(TransitDataSourceTest.open(TransitDataSourceTest.feed()), 9315 * 1440 + 1200, ALTERNATE);
        List<String> names = new ArrayList<>();
        for (Station s : stations) names.add(s.name);
        assertEquals(Arrays.asList("50 St", "47-50 Sts-Rockefeller Ctr", "Times Sq-42 St", "Times Sq-42 St", "42 St-Bryant Pk", "5 Av"), names);
        List<Departure> deps = stations.get(0).departures;
        // The list is cut at 40, although the evening and the next morning together give more.
        assertEquals(40, deps.size());
        // 20:04 is the first 8-minute departure after 20:00: 05:00 plus 113 × 8 minutes.
        assertEquals(at(2025, Calendar.JULY, 3, 20, 4), deps.get(0).time.getTime());
        assertEquals("1", deps.get(0).symbol);
        assertEquals("34 St-Penn Station", deps.get(0).direction);
        // 37 left that evening, then the next morning's (Weekend on 4 July) 06:00, 06:12, 06:24
        assertEquals(at(2025, Calendar.JULY, 4, 6, 24), deps.get(39).time.getTime());
        assertEquals(1, stations.get(0).departuresByKey.size());
        // line 1 at Times Sq runs both ways: one entry per direction, the earliest
        Station timesSq = stations.get(3);
        // Keys are line and direction joined by a newline, and the check on their order shows the
        // map keeps the order in which keys were added.
        assertEquals(new ArrayList<>(Arrays.asList("1\n50 St", "1\n34 St-Penn Station")), new ArrayList<>(timesSq.departuresByKey.keySet()));
        assertEquals(at(2025, Calendar.JULY, 3, 20, 1), timesSq.departuresByKey.get("1\n50 St").iterator().next().time.getTime());
    }

    @Test
    public void aHolidayWithoutServiceTakesTheSundayAlternateDateMovedOntoTheDay() throws Exception {
        // 4 July is a holiday and Weekend no longer runs on it, so the Sunday alternate's times
        // are used.
        HomeActivity.holidays = Collections.singletonList("250704");
        // Friday 2025-07-04 10:00, a holiday: Sunday 2026-01-04's Weekend times, every 12 min from 10:00
        List<Departure> deps = near(weekendOnlyOnAlternateDates(), 9316 * 1440 + 600, ALTERNATE).get(0).departures;
        assertEquals(40, deps.size());
        assertEquals(at(2025, Calendar.JULY, 4, 10, 0), deps.get(0).time.getTime());
        // Forty departures 12 minutes apart from 10:00 end at 10:00 + 39 × 12 minutes = 17:48.
        assertEquals(at(2025, Calendar.JULY, 4, 17, 48), deps.get(39).time.getTime());
    }

    @Test
    public void aDayWithoutServiceTakesItsWeekdaysAlternateDate() throws Exception {
        // 2026-12-26 is not in the holiday list, so its own weekday picks Saturday 2026-01-10.
        HomeActivity.holidays = Collections.singletonList("250704");
        // Saturday 2026-12-26 10:00: Saturday 2026-01-10's Weekend times
        List<Departure> deps = near(weekendOnlyOnAlternateDates(), 9856 * 1440 + 600, ALTERNATE).get(0).departures;
        assertEquals(at(2026, Calendar.DECEMBER, 26, 10, 0), deps.get(0).time.getTime());
        // The 12-minute spacing confirms Weekend times were borrowed.
        assertEquals(at(2026, Calendar.DECEMBER, 26, 10, 12), deps.get(1).time.getTime());
    }

    @Test
    public void withoutAnAlternateDateStationsWithoutDeparturesAreLeftOut() throws Exception {
        // With no holidays and no alternates the day has no service, and stations without
        // departures are dropped, which leaves none.
        HomeActivity.holidays = Collections.emptyList();
        assertTrue(near(weekendOnlyOnAlternateDates(), 9856 * 1440 + 600, Collections.<String>emptyList()).isEmpty());
    }
}
