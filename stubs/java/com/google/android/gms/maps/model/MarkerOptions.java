// Stands in for Play services' MarkerOptions (Play services need the Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    // The plain map view draws no marker icons.
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
