/*
 * Top-level Gson model of the nearby reply; getNearby is null when "nearby" is absent, which
 * buildStations checks.
 */
package com.drarenor.transitworld.main.nearby.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbyResponse {

    @SerializedName("nearby")
    @Expose
    private List<StopDepartures> nearby = null;

    public List<StopDepartures> getNearby() {
        return nearby;
    }

}
