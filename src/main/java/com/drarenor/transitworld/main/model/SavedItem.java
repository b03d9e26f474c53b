/*
 * One saved list entry that holds either a place or a route. fromPlace sets type 0 and the place,
 * and leaves the route null.
 */
package com.drarenor.transitworld.main.model;

/**
 * A saved entry: a place (type 0) or a route (type 1).
 */
public class SavedItem {
    /**
     * 0 means getPlace holds the entry and 1 means getRoute does.
     */
    private int type;
    private PlaceInfo place;
    private SavedRoute route;

    public static SavedItem fromPlace(PlaceInfo place) {
        SavedItem item = new SavedItem();
        item.type = 0;
        item.place = place;
        return item;
    }

    public int getType() {
        return type;
    }

    public PlaceInfo getPlace() {
        return place;
    }

    public SavedRoute getRoute() {
        return route;
    }
}
