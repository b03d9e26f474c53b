/*
 * Turns data-source objects into the app's model lists: one entry per route, nearby stations with
 * their upcoming departures, and all stops with distances.
 */
package com.drarenor.transitworld.main.gtfs;

import com.drarenor.transitworld.main.AppUtils;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.offline.TransitDeparture;
import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TransitDataHelper {


    /**
     * Picks the schedules entry for the weekday, using Sunday's slot on a listed holiday, and
     * moves the time of day onto that yyMMdd date. With 2 entries and a Wednesday, dayOfWeek 4,
     * the time is returned unchanged.
     */
    private static int adjustDepartureTime(int initDepartureTime, List<String> schedules) {
        int date = ServiceCalendar.toYyyymmdd(initDepartureTime);
        int dayOfWeek = ServiceCalendar.dayOfWeek(initDepartureTime);
        if (HomeActivity.holidays.contains("" + date)) {
            dayOfWeek = 1;
        }
        if (schedules.size() >= dayOfWeek) {
            int depTime = ServiceCalendar.parseDayNumber(schedules.get(dayOfWeek - 1));
            initDepartureTime = initDepartureTime % 1440 + depTime;
        }
        return initDepartureTime;
    }

    public static ArrayList<TransitDeparture> toRouteInfos(TransitDataSource dataSource) {
        ArrayList<TransitDeparture> routeInfoList = new ArrayList<>();
        for (Route route : dataSource.getRoutes()) {
            // The colour is passed as the decimal string of the packed int.
            TransitDeparture transitDeparture = new TransitDeparture(route.getId(), route.getType(), "" + route.getColor(),
                    route.getName(), route.getLongName(), "");
            routeInfoList.add(transitDeparture);
        }
        return routeInfoList;
    }

    public static ArrayList<Station> nearbyStopInfos(TransitDataSource dataSource, float lon, float lat, int currTime, List<String> times) {
        // At most 10 stops within 1000 meters, nearest first, with weights already in meters.
        List<StopWeight> nearbyStops = dataSource.findNearestStops(lon, lat, 10, 1000);
        ArrayList<Station> stationList = new ArrayList<>();
        int stops = 0;
        for (StopWeight stopWeight : nearbyStops) {

            StopEntry stopEntry = dataSource.getStop(stopWeight.getStopIndex());
            AppUtils.logMessage("GtfsUtils", "Stop Name :" + stopEntry.getName());
            //weight is distance
            Station stop = Station.create("" + stopEntry.getIndex(),
                    stopEntry.getName(), "" + stopWeight.getWeight(), "", stopEntry.getLat(), stopEntry.getLon(), false);

            List<Departure> departureList = new ArrayList<>();
            for (Route route : stopEntry.getRoutes()) {
                ArrayList<Connection> departures = route.getNextDepartures(stopEntry, null, currTime, true);
                int dayDiff = 0;
                if (departures.size() == 0) {
                    int depTime = adjustDepartureTime(currTime, times);
                    // Whole days between now and the substitute date; departures are shifted
                    // forward by this many days so they show on the current date, e.g. a date 3
                    // days back gives a shift of 3. Next-day loading is only wanted when both fall
                    // on the same day.
                    dayDiff = (currTime - depTime) / 1440;
                    departures = route.getNextDepartures(stopEntry, null, depTime, dayDiff == 0);
                }
                for (Connection departure : departures) {
                    departureList.add(new Departure(ServiceCalendar.toDate(departure.getDepartureTime() + (dayDiff * 1440)), route.getName(), departure.getStopStation().getName(), route.getColor()));
                }
            }
            Collections.sort(departureList); // Sorting departures
            stop.routeNames = stopEntry.getRouteNames();
            if (departureList.size() > 0) {
                stops++;
                // Keeps the 40 earliest after sorting; stops without departures are left out and
                // not counted.
                if (departureList.size() > 40) {
                    departureList = new ArrayList<>(departureList.subList(0, 40));
                }
                stop.departures.clear();
                stop.departures.addAll(departureList);
                stop.updateDepartures();
                stop.loading = false;
                stationList.add(stop);
            }
            if (stops >= 10) // Stop after max 10 stations
                break;
        }
        return stationList;
    }

    public static ArrayList<Station> nearbyStops(TransitDataSource dataSource, float lat, float lon) {
        dataSource.updateStopDistances(lon, lat);
        StopEntry[] stopEntries = dataSource.getStops();
        // Sorts by StopEntry's own ordering after the distances were just refreshed.
        Arrays.sort(stopEntries);
        ArrayList<Station> stationList = new ArrayList<>();
        for (StopEntry stopEntry : stopEntries) {
            stationList.add(Station.createWithRoutes("" + stopEntry.getIndex(),
                    stopEntry.getName(), "" + stopEntry.getDistance(), "",
                    stopEntry.getLat(), stopEntry.getLon(), stopEntry.getRouteNames(), stopEntry.getRouteColors()));
        }
        return stationList;
    }

}
