/*
 * A saved route between two places, read through getFrom and getTo.
 */
package com.drarenor.transitworld.main.model;

public class SavedRoute {
    private PlaceInfo from;
    private PlaceInfo to;

    public PlaceInfo getFrom() {
        return from;
    }

    public PlaceInfo getTo() {
        return to;
    }
}
