/*
 * Prunes departures earlier than a given time from each station and then re-indexes that station's
 * lines.
 */
package com.drarenor.transitworld.main.transit.station;

import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class StationUtils {

    /** Drops the departures gone by the given time and re-indexes each station's lines. */
    public static void setDates(List<Station> stations, Date date) {
        for (Station station : stations) {
            Iterator<Departure> it = station.departures.iterator();
            while (it.hasNext()) {
                // The comparison is strict, so a departure at exactly the given time is kept.
                if (it.next().time.before(date)) it.remove();
            }
            // Re-indexing after removal keeps departuresByKey from pointing at dropped departures.
            station.updateDepartures();
        }
    }
}
