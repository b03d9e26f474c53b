/*
 * Turns a location and time into a request URL for nearby departures, turns the parsed JSON reply
 * into Station objects with sorted and indexed departures, and looks up a street address off the
 * main thread. buildUrl writes times with the same pattern that buildStations uses to read them,
 * because both go through createDateFormat. buildStations drops departures earlier than the given
 * time, sorts each station's list and then calls indexArrivals, which rebuilds the keyed index
 * from that sorted list. LookupTask runs reverseGeocode in the background and hands the result to
 * an AddressCallback on the main thread.
 */
package com.drarenor.transitworld.main.nearby;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.common.collect.Multimap;
import com.drarenor.transitworld.main.AppUtils;
import com.drarenor.transitworld.main.transit.model.Departure;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.main.nearby.json.NearbyResponse;
import com.drarenor.transitworld.main.nearby.json.StopDepartures;
import com.drarenor.transitworld.main.nearby.json.StopInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Building the url to take the json data from and parsing the result.
 */
public class AddressLookup {

    /**
     * The output carries no time zone, so the device's default zone applies.
     */
    public static synchronized String formatDate(Date date) {
        return createDateFormat().format(date);
    }

    /**
     * Each call builds a new SimpleDateFormat, which is not thread-safe, so no instance is shared
     * between callers; Locale.US keeps digits fixed whatever the device locale.
     */
    private static DateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /**
     * Text that does not match the pattern gives null, which buildStations treats as a missing
     * time.
     */
    private static Date parseDate(String string) {
        try {
            return createDateFormat().parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Linear scan by stop id, used by indexArrivals to keep one departure per stop under each key.
     */
    private static boolean containsStop(Collection<Departure> deps, String stopId) {
        for (Departure dep : deps) {
            if (dep.stopId.equals(stopId)) return true;
        }
        return false;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read, so such input
     * yields black instead of failing.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException iae) {
            return Color.BLACK;
        }
    }

    /**
     * Returns the first address line of the first match, or an empty string when there is no
     * address line or the lookup throws. An empty result list makes get(0) throw, and that
     * exception is caught the same way.
     */
    private static String reverseGeocode(Geocoder geocoder, double lat, double lon) {
        String addressLine = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses != null) {
                final Address address = addresses.get(0);
                if (address.getMaxAddressLineIndex() >= 0) {
                    addressLine = address.getAddressLine(0);
                }
            }
        } catch (Exception ign) {
            ign.printStackTrace();
        }
        return addressLine;
    }

    /**
     * The server string must already end in a query separator, because the parameters are appended
     * directly. A longitude of exactly 0 becomes 0.0001, which String.valueOf writes as 1.0E-4 in
     * both the lon parameter and the key input. The formatted time appears twice, once as the time
     * parameter and once as input to AppUtils.computeKey.
     */
    public static String buildUrl(String server, double lat, double lon, Date date) {
        if (lon == 0) lon = 0.0001;
        return server + "lat=" + String.valueOf(lat) +
                "&lon=" + String.valueOf(lon) +
                "&time=" + formatDate(date) +
                "&key=" + AppUtils.computeKey(lat, lon, formatDate(date)) +
                "&city=newyork";
    }

    /**
     * Builds one Station per nearby stop that keeps at least one departure at or after the given
     * time. Stops whose departures are all earlier are left out, and a missing nearby list gives
     * an empty result.
     */
    public static ArrayList<Station> buildStations(NearbyResponse nearby, Date time) {
        ArrayList<Station> stations = new ArrayList<>();
        if (nearby.getNearby() != null) { // copy data to Station and departures

            for (StopDepartures stopDepartures : nearby.getNearby()) {
                StopInfo stop = stopDepartures.getStop();
                // The stop's y is passed before its x, and its Integer distance becomes a string
                // through concatenation.
                Station station = Station.create("",
                        stop.getName(),
                        "" + stop.getDistance(),
                        "",
                        stop.getY(),
                        stop.getX(),
                        true);
                List<Departure> deps = new ArrayList<>();
                for (com.drarenor.transitworld.main.nearby.json.Departure d : stopDepartures.getDepartures().getDepartures()) {
                    Date scheduled = parseDate(d.getTime());
                    // getRealTime already returns the scheduled text when the real field is
                    // missing or empty, so real is null here only when parsing fails.
                    Date real = parseDate(d.getRealTime());
                    // The real time, absent or unparseable, falls back to the scheduled time, so a
                    // departure is dropped when it is earlier than the given time. With neither
                    // time parseable it is kept.
                    if (real == null) real = scheduled;
                    if (real != null && real.before(time)) continue;
                    deps.add(new Departure(scheduled,
                            real,
                            d.getName(),
                            d.getDir(),
                            d.getTextColorValue(),
                            d.getColorValue(),
                            d.getPlatform()));
                }
                // Sorting before indexArrivals matters. The index keeps the first departure it
                // meets for each key and stop, so after sorting that is the first one in
                // Departure's natural order.
                if (deps.size() > 0) {
                    station.departures.addAll(deps);
                    station.dirty=true;
                    Collections.sort(station.departures);
                    indexArrivals(station);
                    stations.add(station);
                }
            }
        }
        return stations;
    }

    /**
     * Clears the keyed index of the station and adds its departures
     * whose stop is not yet listed under their key.
     */
    public static void indexArrivals(Station station) {
        List<Departure> all = station.departures;
        // Keys are copied to an array first, because removing from the multimap while iterating
        // its live key set would throw ConcurrentModificationException.
        Object[] arr = station.departuresByKey.keySet().toArray();
        for (int i = 0; i < arr.length; i++) {
            final Object key = arr[i];
            station.departuresByKey.removeAll(key);
        }
        Multimap<String, Departure> byKey = station.departuresByKey;
        for (int i = 0; i < all.size(); i++) {
            Departure dep = all.get(i);
            // Guava's Multimap.get returns an empty collection, not null, for an absent key, so
            // the null test always passes and only the stop check decides. For example, two
            // departures with the same key and stop keep only the one earlier in the list.
            if (byKey.get(dep.key) != null && !containsStop(byKey.get(dep.key), dep.stopId)) {
                byKey.put(dep.key, dep);
            }
        }
    }

    /**
     * In a separate thread queries Geocoder
     */
    public static class LookupTask extends AsyncTask<Void, Void, String> {
        Geocoder geocoder;
        double latitude;
        double longitude;
        /**
         * Must be non-null, because onPostExecute calls it without a check.
         */
        private AddressLookup.AddressCallback callback = null;

        public LookupTask(Geocoder geocoder, double latitude, double longitude, AddressCallback callback) {
            this.geocoder = geocoder;
            this.latitude = latitude;
            this.longitude = longitude;
            this.callback = callback;
        }

        /**
         * Runs on AsyncTask's worker thread. Any exception gives an empty address instead of
         * reaching the callback.
         */
        @Override
        protected String doInBackground(Void... voids) {
            try {
                return reverseGeocode(geocoder, latitude, longitude);
            } catch (Exception ignored) {
            }
            return "";
        }

        /**
         * AsyncTask calls this on the main thread with doInBackground's result, which is empty
         * when the lookup failed.
         */
        @Override
        protected void onPostExecute(String result) {
            callback.onAddress(result);
        }

    }

    /**
     * Forwards the address to the main thread
     */
    public interface AddressCallback {
        void onAddress(String address);
    }

}
