/*
 * A place with a name, address, id, coordinates and an optional label and HOME/WORK type. create
 * fills the first four fields and leaves the label and type null until they are set.
 */
package com.drarenor.transitworld.main.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A saved place; stored with Gson, so plain fields.
 */
public class PlaceInfo {
    private String name;
    private String address;
    private String placeId;
    private LatLng latLng;
    private String label;
    /**
     * SavedItemList compares this to find the home and work entries, and null matches neither.
     */
    private PlaceType type;

    public static PlaceInfo create(String name, String address, String placeId, LatLng latLng) {
        PlaceInfo place = new PlaceInfo();
        place.name = name;
        place.address = address;
        place.placeId = placeId;
        place.latLng = latLng;
        return place;
    }

    public static boolean isValid(PlaceInfo place) {
        // A place counts as valid only with coordinates, and the other fields may be null.
        return place != null && place.latLng != null;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PlaceType getPlaceType() {
        return type;
    }

    public void setType(PlaceType type) {
        this.type = type;
    }
}
