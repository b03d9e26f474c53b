/*
 * Gson wrapper around the "depTimes" array; getDepartures returns null when that key is absent
 * from the reply.
 */
package com.drarenor.transitworld.main.nearby.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartureList {

    @SerializedName("depTimes")
    @Expose
    private List<Departure> depTimes = null;

    public List<Departure> getDepartures() {
        return depTimes;
    }

}
