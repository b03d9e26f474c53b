/*
 * Gson model pairing one stop with its departure list; buildStations reads the stop to build a
 * Station and filters the departures.
 */
package com.drarenor.transitworld.main.nearby.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopDepartures {

    @SerializedName("departures")
    @Expose
    private DepartureList departures;

    public DepartureList getDepartures() {
        return departures;
    }

    @SerializedName("stop")
    @Expose
    private StopInfo stop;

    public StopInfo getStop() {
        return stop;
    }

}
