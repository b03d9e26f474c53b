/*
 * Wraps the list of Place suggestions in a places reply.
 */
package com.drarenor.transitworld.main.model.place;

import java.util.List;

public class PlacesResponse {
    private List<Place> places;

    public List<Place> getPlaces() {
        return places;
    }
}
