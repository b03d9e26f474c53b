// Stands in for Play services' LatLng (Play services need the Play services app, which no machine here has).
// A plain value with public fields, as Gson saves it inside PlaceInfo.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
