/*
 * Reads a binary timetable file through a RandomAccessFile and an 8 KB buffer, offering the
 * primitive reads (signed bytes, big-endian shorts and ints, varints, length-prefixed UTF-8
 * strings) that Route, ServiceCalendar and StopEntry use to decode their records. The constructor
 * reads the header, string table, record counts, a table of record offsets and the packed stop
 * coordinates, then builds every route and stop. Services, routes and stops are decoded on first
 * use after a seek to their offset and cached in arrays. The read position is shared, so a seek
 * and the reads that follow must not be interleaved with other reads.
 */
package com.drarenor.transitworld.main.gtfs;

import android.content.Context;

import com.drarenor.transitworld.main.AppUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class TransitDataSource {
    private byte[] buffer = new byte[8192];
    private RandomAccessFile file;
    private int dataStart;
    /**
     * File position of buffer[0]; bufferIndex is relative to it and may point outside the buffer
     * after a seek or skip, and bufferLength is the count of valid bytes.
     */
    private int bufferOffset;
    private int bufferIndex;
    private int bufferLength;
    private int version;

    private float scale;
    private float metersPerUnit;

    private String path;
    private String[] strings;

    private ServiceCalendar[] services;
    private Route[] routes;
    private StopEntry[] stops;
    private int[] offsets;

    private int stopCount;
    private float minLon;
    private float minLat;
    private short[] stopCoords;

    static public float latToY(float lat) {
        // Mercator y in 0..1 with 0 at the top; latitude 0 gives (1 - ln 1 / π) / 2 = 0.5.
        float v = (float) (lat * (Math.PI / 180.0d));
        return (float) ((1d - (Math.log(Math.tan(v) + 1d / Math.cos(v)) / Math.PI)) / 2.0d);
    }

    public static float yToLat(float y) {
        // Inverse of latToY: y 0.5 gives latitude 0.
        return (float) Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y)));
    }

    /**
     * Rejects by a square box before taking the root; 3 and 4 apart within 10 gives 5, anything
     * outside returns Float.MAX_VALUE.
     */
    private static float distanceIfWithin(float aLat, float aLon, float bLat, float bLon, float maxDist) {
        float dLat = Math.abs(aLat - bLat);
        if (dLat < maxDist) {
            float dLon = Math.abs(aLon - bLon);
            if (dLon < maxDist) {
                return (float) Math.sqrt(dLat * dLat + dLon * dLon);
            }
        }
        return Float.MAX_VALUE;
    }


    private int readUnsignedShort() {
        return (readUnsignedByte() << 8) + (readUnsignedByte() << 0);
    }

    /**
     * Only sets the relative index; the next readByte notices when it falls outside the buffer and
     * refills from that file position.
     */
    private void seekTo(int offset) {
        bufferIndex = offset - bufferOffset;
    }

    public int readSmall() {
        return readUnsignedByte();
    }

    public Route getRoute(int index) {
        if (routes[index] != null) {
            return routes[index];
        }
        // Position is set before construction because Route's constructor reads from wherever the
        // reader stands.
        seekToRoute(index);
        return routes[index] = new Route(this, (short) index, strings);
    }

    public Route[] getRoutes() {
        int length = routes.length;
        Route[] routes = new Route[length];
        for (int i = 0; i < length; i++) {
            routes[i] = getRoute(i);
        }
        return routes;
    }

    public StopEntry getStop(int idx) {
        // Indexes arrive as shorts, so -1 addresses stop 65535.
        int index = StopEntry.toUnsigned(idx);
        if (stops[index] == null) {
            stops[index] = new StopEntry(this, (short) index);
            stops[index].fillMissingNames(stops);
            stops[index].setLat(yToLat(stopLat((short) index)));
            stops[index].setLon(xToLon(stopLon((short) index)));
        }
        return stops[index];
    }

    public StopEntry[] getStops() {
        int length = stops.length;
        StopEntry[] stops = new StopEntry[length];
        for (int i = 0; i < length; i++) {
            stops[i] = getStop(i);
            stops[i].getRoutes();
        }
        return stops;
    }

    public int version() {
        return version;
    }

    public List<StopWeight> findNearestStops(float lon, float lat, int maxStops, int maxMeters) {
        float maxDist = fromMeters(maxMeters);
        float sLat = latToStopCoord(lat);
        float sLon = lonToStopCoord(lon);
        List<StopWeight> result = new ArrayList<>(maxStops);

        // Derived from the coordinate array, so it is 0 after a failed load.
        int stopCount = this.stopCoords.length / 2;
        for (int stopIndex = 0; stopIndex < stopCount; stopIndex++) {

            float dist = distanceIfWithin(stopCoords[stopIndex * 2], stopCoords[stopIndex * 2 + 1], sLon, sLat, maxDist);

            if (dist < maxDist) {
                // The list is kept sorted by distance. When it is full, a nearer stop replaces the
                // last entry. A maxStops of 0 means no limit.
                if (maxStops != 0 && result.size() == maxStops) {
                    if (dist >= result.get(maxStops - 1).getWeight()) continue;
                    result.remove(maxStops - 1);
                }
                int index = result.size();
                for (int i = 0; i < result.size(); i++) {
                    if (dist < result.get(i).getWeight()) {
                        index = i;
                        break;
                    }
                }
                result.add(index, new StopWeight((short) stopIndex, dist));
            }
        }
        for (StopWeight stopWeight : result) {
            // Converted to meters only after sorting and trimming, both done in stop-coordinate
            // units.
            stopWeight.setWeight(toMeters(stopWeight.getWeight()));
        }
        return result;
    }

    public ServiceCalendar getService(int index) {
        if (services[index] == null) {
            seekTo(offsets[index]);
            services[index] = new ServiceCalendar(this);
        }
        return services[index];
    }


    public byte readByte() {
        int offset = bufferIndex;
        // Refills when the index lies outside the buffer. At exactly the end the file pointer
        // already follows the last read, so no seek is needed; bufferOffset then moves by the
        // relative index, making the new buffer start at the target.
        if (offset < 0 || offset >= bufferLength) {
            try {
                if ((bufferIndex != bufferLength)) {
                    file.seek(bufferOffset + offset);
                }
                bufferOffset += bufferIndex;
                bufferIndex = 0;
                bufferLength = file.read(buffer);
                if (bufferLength < 0) {
                    // End of file surfaces as a RuntimeException wrapping EOFException.
                    throw new EOFException();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            offset = bufferIndex;
        }
        // Reads buffer[bufferIndex] and advances it.
        return buffer[offset + (bufferIndex++ - offset)];
    }

    /**
     * Little-endian groups of 7 bits; a byte of 127 or less ends the value. Bytes 172 and 2 give
     * 44 + (2 << 7) = 300.
     */
    public int readVarInt() {
        int value = 0;
        int bitOffset = 0;
        while (true) {
            int data = readUnsignedByte();
            if (data <= 127) {
                return value + (data << bitOffset);
            }
            value += (data % 128) << bitOffset;
            bitOffset += 7;
        }
    }

    private int readUnsignedByte() {
        return readByte() & 0xFF;
    }

    public short readShort() {
        // Big-endian and signed: bytes 0xFF 0xFE give -2.
        return (short) ((readUnsignedByte() << 8) + (readUnsignedByte() << 0));
    }

    private int readInt() {
        return (readUnsignedByte() << 24) + (readUnsignedByte() << 16) + (readUnsignedByte() << 8) + (readUnsignedByte() << 0);
    }

    private float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public String readString() {
        // A one-byte length allows at most 255 bytes; a length of 0 returns null.
        int length = readUnsignedByte();
        if (length == 0) {
            return null;
        }
        byte[] chars = new byte[length];
        for (int i = 0; i < length; i++) {
            chars[i] = readByte();
        }
        try {
            return new String(chars, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public TransitDataSource(Context context) {
        try {
            this.path = ".gtfs";
            this.file = new RandomAccessFile(AppUtils.getFile(context, this.path + ".db"), "r");

            // Header: one byte passed over, the version int, a string passed over, then the bounds
            // as four floats in Mercator unit coordinates.
            readByte();

            this.version = readInt();
            readString();

            minLon = readFloat();

            float topLon = readFloat();
            minLat = readFloat();
            float topLat = readFloat();
            // Maps the larger side of the bounds onto 16 bits; a side of 0.01 gives 6553500 units
            // per unit.
            scale = 0xFFFF / Math.max(topLon - minLon, topLat - minLat);
            // Equals 1 minus twice the middle y, so the expression below takes the cosine of the
            // central latitude, scaling the circumference to that latitude.
            float diffLat = 1.0f - minLat - topLat;
            // 4.0075E7: circumference of the earth in meters
            metersPerUnit = (float) (Math.cos(Math.atan(Math.sinh(Math.PI * diffLat)))
                    * 4.0075E7 / scale);

            int stringLength = readVarInt();
            this.strings = new String[stringLength];
            for (int i = 0; i < stringLength; i++) {
                strings[i] = readString();
            }

            // Counts are unsigned 16-bit, up to 65535 each.
            int serviceCount = readUnsignedShort();
            int routeCount = readUnsignedShort();
            stopCount = readUnsignedShort();

            services = new ServiceCalendar[serviceCount];
            routes = new Route[routeCount];
            stops = new StopEntry[stopCount];

            // Offsets are cumulative varint deltas from this base, ordered services, routes,
            // stops, as seekToRoute and seekToStop index them.
            int offset = readInt();

            // Start of the stop coordinates, stored as x, y pairs of shorts.
            dataStart = readInt();
            readInt();
            readInt();
            readInt();

            offsets = new int[serviceCount + routeCount + stopCount];

            for (int i = 0; i < offsets.length; i++) {
                offset += readVarInt();
                offsets[i] = offset;
            }

            this.stopCoords = new short[this.stopCount * 2];

            seekTo(dataStart);
            for (int i = 0; i < this.stopCoords.length; i++) {
                this.stopCoords[i] = readShort();
            }

            // Routes and stops are all decoded now; getStops also loads each stop's routes.
            getRoutes();
            getStops();

        } catch (Exception e) {
            // A failure is printed and leaves an empty timetable of version 0, so searches find
            // nothing and the next update fetches the whole file.
            System.out.println(e.getMessage());
            version = 0;
            routes = new Route[0];
            stops = new StopEntry[0];
            stopCoords = new short[0];
        }
    }

    private static final int toUnsigned(short x) {
        // -1 becomes 65535.
        return x < 0 ? x + 0x10000 : x;
    }

    public static float lonToX(float lon) {
        return (180 + lon) / 360;
    }

    public static float xToLon(float lon) {
        return lon * 360 - 180;
    }

    public float stopLat(short index) {
        // Returns Mercator y, not latitude; the stored short plus 32768 spans 0..65535, so -32768
        // gives minLat.
        return minLat + (stopCoords[toUnsigned(index) * 2 + 1] + 32768) / scale;
    }

    public float stopLon(short index) {
        return minLon + (stopCoords[toUnsigned(index) * 2 + 0] + 32768) / scale;
    }

    public float lonToStopCoord(float lon) {
        // Inverse of stopLon, giving a value in the same signed range.
        return (lonToX(lon) - minLon) * scale - 32768.0f;
    }

    public float latToStopCoord(float lat) {
        return (latToY(lat) - minLat) * scale - 32768.0f;
    }

    public float toMeters(float distance) {
        return distance * metersPerUnit;
    }

    public float fromMeters(float distance) {
        return distance / metersPerUnit;
    }

    void seekToRoute(int index) {
        seekTo(offsets[services.length + index]);
    }

    void seekToStop(int index) {
        seekTo(offsets[services.length + routes.length + StopEntry.toUnsigned(index)]);
    }

    public void skipBytes(int n) {
        // Moves only the relative index; readByte seeks when the result passes the buffer end.
        this.bufferIndex += n;
    }

    public void skipString() {
        int length = readUnsignedByte();
        skipBytes(length);
    }


    public void close() {
        try {
            file.close();
        } catch (Throwable ignored) {
        }
    }


    public void updateStopDistances(float lon, float lat) {
        float sLat = latToStopCoord(lat);
        float sLon = lonToStopCoord(lon);


        // Sets the distance in meters with no limit; a stop whose lookup fails gets -1.
        for (StopEntry stop : stops) {
            try {
                stop.setDistance(toMeters(distanceIfWithin(stopCoords[stop.getIndex() * 2], stopCoords[stop.getIndex() * 2 + 1], sLon, sLat, Float.MAX_VALUE)));
            } catch (Exception e) {
                stop.setDistance(-1.0);
            }
        }
    }
}
