// Stands in for Play services' LocationResult (Play services need the Play services app, which no machine here has).
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "LocationResult[" + location + "]";
    }
}
