/*
 * Gson model for one departure in the nearby reply; its getters replace missing values with
 * defaults so buildStations can use them directly.
 */
package com.drarenor.transitworld.main.nearby.json;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drarenor.transitworld.main.nearby.AddressLookup;

public class Departure {

    @SerializedName("color")
    @Expose
    private String color;

    /**
     * An absent or empty color gives a fixed fallback color; any other text goes through
     * AddressLookup.parseColor, which turns unreadable text into black.
     */
    public int getColorValue() {
        return (color == null || color.isEmpty()) ? 0xFFBCBCBC : AddressLookup.parseColor(color);
    }

    @SerializedName("dir")
    @Expose
    private String dir;

    public String getDir() {
        return dir;
    }

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    @SerializedName("platform")
    @Expose
    private String platform;

    public String getPlatform() {
        return platform;
    }

    @SerializedName("real")
    @Expose
    private String real;

    /**
     * A missing or empty real time falls back to the scheduled time text, so callers get one
     * string either way.
     */
    public String getRealTime() {
        return (real == null || real.isEmpty()) ? time : real;
    }

    @SerializedName("textColor")
    @Expose
    private String textColor;

    /**
     * Defaults to white when absent or empty.
     */
    public int getTextColorValue() {
        return (textColor == null || textColor.isEmpty()) ? Color.WHITE : AddressLookup.parseColor(textColor);
    }

    @SerializedName("time")
    @Expose
    private String time;

    public String getTime() {
        return time;
    }

}
