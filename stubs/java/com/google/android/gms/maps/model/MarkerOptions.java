// Stands in for Play services' MarkerOptions (Play services need the Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;

    // The plain map view draws no markers, so where they stand is not kept.
    public MarkerOptions position(LatLng position) {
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
