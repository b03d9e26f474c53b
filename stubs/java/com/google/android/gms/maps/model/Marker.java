// Stands in for Play services' map Marker (Play services need the Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private Object tag;

    public Marker(MarkerOptions options) {
        title = options.title;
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
