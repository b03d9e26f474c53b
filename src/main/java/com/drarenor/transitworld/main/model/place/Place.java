/*
 * Holds one place suggestion's name, address, distance text and coordinates as filled from JSON.
 * getLatLng builds a new LatLng from the two stored doubles on each call.
 */
package com.drarenor.transitworld.main.model.place;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place suggestion from the places server (parsed with Gson).
 */
public class Place {
    private String name;
    private String address;
    private String distance;
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
