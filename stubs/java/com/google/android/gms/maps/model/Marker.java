// Stands in for Play services' map Marker (Play services need the Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
