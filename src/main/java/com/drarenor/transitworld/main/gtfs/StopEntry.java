package com.drarenor.transitworld.main.gtfs;

import androidx.annotation.NonNull;

/**
 * A stop read from the transit data.
 */
public class StopEntry implements Comparable<StopEntry> {
    /**
     * Stops are read lazily from the shared reader, so every read seeks to this stop first and
     * leaves the reader's position changed.
     */
    private TransitDataSource reader;
    private short index;
    private String name;
    private double distance;
    private float lat, lon;
    private short[] routeIndexes;
    private String[] routeNames;
    private int[] routeColors;

    /**
     * Creates the stop and reads its name.
     *
     * @param reader the transit data reader
     * @param index  the stop index
     */
    StopEntry(TransitDataSource reader, short index) {
        this.reader = reader;
        this.index = index;
        reader.seekToStop(index);
        name = reader.readString();
    }

    /**
     * Record layout after the name: a varint whose low bit is a flag and whose upper bits are the
     * count, then one varint delta per entry. Example: 7 means 3 entries with the flag set, and
     * deltas 4, 2, 5 give 4, 6, 11. With toEnd false only the seek and name skip happen.
     */
    private void readRouteIndexes(boolean toEnd) {
        reader.seekToStop(index);
        reader.skipString();
        if (toEnd) {
            int size = reader.readVarInt();
            boolean cont = (size & 0x01) != 0;
            routeIndexes = new short[size >> 1];
            short routeIndex = 0;
            for (int i = 0; i < routeIndexes.length; i++) {
                routeIndex += reader.readVarInt(); // indexes are stored as deltas
                routeIndexes[i] = routeIndex;
            }
        }
    }

    /**
     * Reads a negative short value as unsigned.
     */
    static int toUnsigned(int n) {
        // Example: -1 gives 65535, and -32768 gives 32768. Non-negative values pass through
        // unchanged.
        return n < 0 ? n + 65536 : n;

    }

    /**
     * Gives stops without a readable name one derived from the nearest preceding named stop:
     * the first character of a stored name is the length of the prefix to keep,
     * the rest of it is the new suffix.
     *
     * @param stations the stops, indexed by stop index.
     */
    void fillMissingNames(StopEntry[] stations) {
        // A null name, or one whose first char is below a space, is stored relative to an earlier
        // stop.
        if (name != null && name.charAt(0) >= ' ') {
            return; // fine
        }
        // Any lower-index entries still missing are created on the way back, so the array must
        // span up to this stop's index.
        for (int i = toUnsigned(index) - 1; i >= 0; i--) {
            // step1. Go back until you reach the normal name.
            if (stations[i] == null) stations[i] = new StopEntry(reader, (short)i);
            String fullName = stations[i].name;
            if (fullName != null && fullName.charAt(0) >= ' ') {
                // Every stop between the named one and this one is resolved in order, because each
                // builds on the previous result. Example: "Main St North" followed by a stored
                // char 8 plus "South" gives "Main St South".
                for (int j = i + 1; j <= toUnsigned(index); j++) {
                    // step2. Set missing names in the whole row.
                    String storedName = stations[j].name;
                    StopEntry s = stations[j];
                    // A stop with no stored name takes the previous stop's full name unchanged.
                    if (storedName != null) {
                        fullName = fullName.substring(0, storedName.charAt(0)) + storedName.substring(1);
                    }
                    s.name = fullName;
                }
                return;
            }
        }
    }

    @Override
    public int compareTo(@NonNull StopEntry another) {
        // Sorting a list of stops puts the nearest first.
        return Double.compare(distance, another.distance);
    }

    public double getDistance() {
        return distance;
    }

    public short getIndex() {
        return index;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    /**
     * Colors of the routes at the stop, filled by getRoutes().
     *
     * @return the array of colors of transit routes
     */
    public int[] getRouteColors() {
        return routeColors;
    }

    /**
     * Names of the routes at the stop, filled by getRoutes().
     *
     * @return the array of names of transit routes
     */
    public String[] getRouteNames() {
        return routeNames;
    }

    /**
     * Indexes of the routes at the stop, read on first use.
     *
     * @return the array of route indexes
     */
    short[] getRouteIndexes() {
        // The first call reads the route indexes from the reader. Later calls reuse the cached
        // array.
        if (routeIndexes == null) {
            readRouteIndexes(true);
        }
        return routeIndexes;
    }

    /**
     * The routes at the stop; also fills getRouteNames() and getRouteColors().
     **/
    public Route[] getRoutes() {
        getRouteIndexes();
        // Each call rebuilds the names and colors arrays, which stay index-aligned with the
        // routes.
        Route[] routes = new Route[routeIndexes.length];
        routeNames = new String[routeIndexes.length];
        routeColors = new int[routeIndexes.length];
        for (int i = 0; i < routes.length; i++) {
            routes[i] = reader.getRoute(routeIndexes[i]);
            routeNames[i] = routes[i].getName();
            routeColors[i] = routes[i].getColor();
        }
        return routes;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }
}
