/*
 * Holds one departure: its expected and scheduled times, line symbol, direction, platform, colours
 * and a key grouping line with direction. The time getters format through HomeActivity's shared
 * time format and a medium date format. Ordering compares expected times, so sorted lists run
 * soonest first.
 */
package com.drarenor.transitworld.main.transit.model;

import android.graphics.Color;

import com.drarenor.transitworld.main.HomeActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * One departure from a station: time is the expected (real) time, scheduled the timetable's.
 */
public class Departure implements Comparable<Departure> {
    public Date time, scheduled;
    public String symbol, direction, platform, key;
    public String stopId = "";
    public int textColor, backgroundColor;

    /**
     * The first Date is stored as scheduled and the second as time, so callers pass the timetable
     * time before the expected one.
     */
    public Departure(Date time, Date real, String symbol, String direction, int textColor, int backgroundColor, String platform) {
        this.scheduled = time;
        this.time = real;
        this.symbol = symbol;
        this.direction = direction;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.platform = platform;
        // Departures of the same line and direction share a key, e.g. symbol "7" and direction
        // "East" give "7\nEast".
        key = symbol + "\n" + direction;
    }

    /**
     * Used without real-time data: one time fills both fields, text is white and the platform is
     * null.
     */
    public Departure(Date time, String line, String direction, int color) {
        this(time, time, line, direction, Color.WHITE, color, null);
    }

    public String getDepartureTime() {
        return HomeActivity.getTimeFormat().format(time);
    }

    public String getScheduleTime() {
        return HomeActivity.getTimeFormat().format(scheduled);
    }

    public String getScheduleDate() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(scheduled);
    }

    @Override
    public int compareTo(Departure another) {
        // A null expected time on either side throws NullPointerException.
        return time.compareTo(another.time);
    }
}
