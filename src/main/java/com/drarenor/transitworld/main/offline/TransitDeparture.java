/*
 * Holds one offline departure and derives its type name, and from that its icon, from the numeric
 * type id given to the full constructor.
 */
package com.drarenor.transitworld.main.offline;

import com.drarenor.transitworld.newyork.R;

import tools.MapCatalogLoader;

/**
 * An offline departure: route type, color, name, direction and stops.
 */
public class TransitDeparture {
    private int id;
    private byte typeId;
    private String type;
    private String color;
    private String name;
    private String dir;

    public TransitDeparture() {
    }

    private String stops;

    /**
     * type is computed here from typeId, so typeId has to be assigned first; the stops text is
     * stored as given.
     */
    public TransitDeparture(int id, byte typeId, String color, String name, String dir, String stops) {
        this.id = id;
        this.typeId = typeId;
        this.type = computeTypeName();
        this.color = color;
        this.name = name;
        this.dir = dir;
        this.stops = stops;
    }

    public int getColorValue() {
        return MapCatalogLoader.parseColor(color);
    }

    /**
     * Maps typeId by rising thresholds: 0-1 Subway, 2-8 Tram, 9-17 Railway, 18-27 Suburban, 28-33
     * Urban, 34-56 Ferry, 57-84 Bus, 85-98 Funicular, 99-111 Taxi and 112-127 Flight. byte is
     * signed, so negative ids also give Subway.
     */
    public String computeTypeName() {
        if (typeId < 2) return "Subway";
        else if (typeId < 9) return "Tram";
        else if (typeId < 18) return "Railway";
        else if (typeId < 28) return "Suburban";
        else if (typeId < 34) return "Urban";
        else if (typeId < 57) return "Ferry";
        else if (typeId < 85) return "Bus";
        else if (typeId < 99) return "Funicular";
        else if (typeId < 112) return "Taxi";
        else return "Flight";
    }

    /**
     * Railway and Urban share the underground icon, and Suburban has no case of its own, so typeId
     * 20 gives Suburban and ic_subway. type must be non-null, because the no-arg constructor
     * leaves it null and switching on a null String throws NullPointerException.
     */
    public int getIconResource() {
        switch (type) {
            case "Bus":
                return R.drawable.ic_bus;
            case "Ferry":
                return R.drawable.ic_ferry;
            case "Flight":
                return R.drawable.ic_flight;
            case "Funicular":
                return R.drawable.ic_funicular;
            case "Taxi":
                return R.drawable.ic_taxi;
            case "Tram":
                return R.drawable.ic_tram;
            case "Railway":
            case "Urban":
                return R.drawable.ic_underground;
            case "Subway":
            default:
                return R.drawable.ic_subway;
        }
    }

    /**
     * A null direction is returned as an empty string.
     */
    public String getDir() {
        return (dir == null) ? "" : dir;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "OfflineDeparture{" +
                "id=" + id +
                ", type=" + type +
                ", color=" + color +
                ", name='" + name + '\'' +
                ", dir='" + dir + '\'' +
                ", stops='" + stops + '\'' +
                '}';
    }
}
