/*
 * Models a stop with its name, distance text, address, coordinates, real-time flag and departures,
 * plus parallel arrays of route names and colours for route-only stations. create and
 * createWithRoutes build instances. updateDepartures hands the station to
 * AddressLookup.indexArrivals to re-index departuresByKey, so it must follow any change to
 * departures, as StationUtils.setDates does. getDistance and getRouteInfo format values for
 * display, and copy returns a shallow clone.
 */
package com.drarenor.transitworld.main.transit.model;

import com.drarenor.transitworld.main.nearby.AddressLookup;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;

/**
 * A station (stop) with its departures; departuresByKey holds the next departure of each line and
 * direction (see AddressLookup.indexArrivals).
 */
public class Station implements Cloneable {
    public String name, distance, address;
    public double latitude, longitude;
    public boolean hasRealTime, dirty, loading;
    public ArrayList<Departure> departures = new ArrayList<>();
    /**
     * LinkedHashMultimap keeps insertion order and ignores a repeated identical key and value
     * pair.
     */
    public Multimap<String, Departure> departuresByKey = LinkedHashMultimap.create();
    public String[] routeNames;
    public int[] routeColors;

    public static Station create(String id, String name, String distance, String address, double lat, double lon, boolean hasRealTime) {
        Station station = new Station();
        station.name = name;
        station.distance = distance;
        station.address = address;
        station.latitude = lat;
        station.longitude = lon;
        station.hasRealTime = hasRealTime;
        return station;
    }

    public static Station createWithRoutes(String id, String name, String distance, String address, double lat, double lon, String[] routeNames, int[] routeColors) {
        // Route-only stations are always created without real-time data.
        Station station = create(id, name, distance, address, lat, lon, false);
        station.routeNames = routeNames;
        station.routeColors = routeColors;
        return station;
    }

    public void updateDepartures() {
        AddressLookup.indexArrivals(this);
    }

    /** Walking distance in whole meters. */
    public String getDistance() {
        // The distance string is parsed as a double and rounded half up, e.g. "86.6" gives "87 m";
        // a null or non-numeric string throws.
        return Math.round(Double.parseDouble(distance)) + " m";
    }

    /** The station's lines as HTML, each name in its line's colour. */
    public String getRouteInfo() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < routeNames.length; i++) {
            // Masking drops the alpha byte so exactly six hex digits remain, e.g. 0xFF00933C gives
            // "#00933C". routeColors needs at least as many entries as routeNames.
            html.append(String.format("<font color=\"#%06X\"><b>%s</b></font> ", routeColors[i] & 0xFFFFFF, routeNames[i]));
        }
        return html.toString();
    }

    public Station copy() {
        try {
            // Object.clone is shallow, so the copy shares the departures list, the multimap and
            // both arrays with the original.
            return (Station) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
