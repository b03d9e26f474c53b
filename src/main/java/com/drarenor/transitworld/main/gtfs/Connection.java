package com.drarenor.transitworld.main.gtfs;

import java.util.ArrayList;

/**
 * One connection between two stops.
 */
public class Connection implements Comparable<Connection> {

    private TransitDataSource reader;
    private short[] stationIds;
    private int startIndex;
    private int endIndex;
    private int offset;
    private short[] timeOffsets;
    /**
     * MIN_VALUE means no base is set, and getTimeAt then uses 0.
     */
    private int cachedBase = Integer.MIN_VALUE;

    /**
     * @param source the transit data reader
     */
    Connection(TransitDataSource source, Route route, short[] stationIds,
               int startIndex, int endIndex, int offset, short[] timeOffsets) {
        this.reader = source;
        this.stationIds = stationIds;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.offset = offset;
        this.timeOffsets = timeOffsets;
    }

    /**
     * Orders connections by their departure time.
     *
     * @param rhs as the right hand side argument
     */
    @Override
    public int compareTo(Connection rhs) {
        // The difference gives ascending order by departure time.
        return this.getDepartureTime() - rhs.getDepartureTime();
    }

    public int getDepartureTime() {
        return getTimeAt(startIndex);
    }

    public StopEntry getStation(int index) {
        return reader.getStop(stationIds[index]);
    }

    public int getTimeAt(int index) {
        int base = this.cachedBase;
        if (base == Integer.MIN_VALUE) base = 0; // no base set
        // Example: offset 3600 with a stored offset of 120 at this index and no base gives 3720.
        return offset + timeOffsets[index] + base;
    }

    public StopEntry getStopStation() {
        return getStation(endIndex);
    }

    /**
     * A list of connections.
     **/
    public static class ConnectionList extends ArrayList<Connection> {
        public ConnectionList(int size) {

        }
    }

}
