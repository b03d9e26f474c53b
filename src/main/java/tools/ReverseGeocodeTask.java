/*
 * Resolves a map point to a street address on a background thread. It asks the platform Geocoder
 * for at most one match and passes that result, or null, on to the AsyncTask callbacks.
 */
package tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** Looks up the address of a point off the main thread; gives null when none is found. */
public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, Address> {
    private final Geocoder geocoder;

    public ReverseGeocodeTask(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    @Override
    protected Address doInBackground(LatLng... points) {
        try {
            // Only the first point passed to execute is looked up.
            List<Address> addresses = geocoder.getFromLocation(points[0].latitude, points[0].longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            // An I/O failure gives null, just like a lookup with no match.
            return null;
        }
    }
}
