/*
 * Gson model of a stop's name, distance and x/y coordinates. The boxed types stay null for absent
 * keys, and buildStations passes y before x to Station.create.
 */
package com.drarenor.transitworld.main.nearby.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopInfo {

    @SerializedName("distance")
    @Expose
    private Integer distance;

    public Integer getDistance() {
        return distance;
    }

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    @SerializedName("x")
    @Expose
    private Double x;

    public Double getX() {
        return x;
    }

    @SerializedName("y")
    @Expose
    private Double y;

    public Double getY() {
        return y;
    }

}
