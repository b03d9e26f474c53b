/*
 * Holds one transit route decoded from a TransitDataSource. The constructor reads only the header
 * fields at the reader's current position. loadDetails later seeks back to the route's record to
 * read the long name, the stop segments and their trips on demand. getDepartures walks each
 * segment's stop list for a from/to pair and turns the times of each trip with an active service
 * into Connection objects, while getNextDepartures adds lazy loading and carry-over into the next
 * day. getStopGroups merges the segments' stops into columns matched by stop name, and loading
 * details moves the reader shared with the data source.
 */
package com.drarenor.transitworld.main.gtfs;

import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Route implements Comparable<Route> {
    private short id;
    private byte type;

    private int color;
    private String longName;
    private String name;
    private TransitDataSource reader;
    /**
     * Null until loadDetails runs with segments requested; each Segment's trips stays null unless
     * stop times were requested too.
     */
    private Segment[] segments;

    /**
     * Expects the reader at this route's record, as getRoute arranges; reads type, hue byte, a
     * string-table index, short name and long name in the same order loadDetails later passes
     * over.
     */
    Route(TransitDataSource reader, short id, String[] strings) {
        this.reader = reader;
        this.id = id;

        type = reader.readByte();
        // A hue byte of 0..255 is scaled to 0..360 degrees, e.g. 128 * 360 / 255 gives about
        // 180.7.
        float hue = reader.readSmall() * 360 / 255.0F;
        color = Color.HSVToColor(new float[]{hue, 1.0653532E09F, 0.6f});
        int colorIndex = reader.readVarInt();
        // A non-zero value is a 1-based index into the shared string table; 0 means no entry.
        if (colorIndex != 0) {
            String colorName = strings[colorIndex - 1];
        }
        name = reader.readString();
        longName = reader.readString();
        System.out.println("COLOR_TEST: " + name + "-->" + color );

    }

    /**
     * Rereads the header in the constructor's order and keeps only what the flags ask for. Stop
     * times are read only when segments are requested too, because the trip data follows the
     * segment lists in the record.
     */
    private void loadDetails(boolean main, boolean segments, boolean stopTimes) {
        reader.seekToRoute(id);
        // Type, hue, colour index and short name are read only to move past them.
        reader.readByte();
        reader.readSmall();

        reader.readVarInt();

        reader.readString();
        if (main) {
            this.longName = reader.readString();
        }
        if (segments) {
            // The long name must still be passed over so the segment count is read at the right
            // position.
            if (!main) {
                reader.skipString();
            }
            this.segments = new Segment[reader.readVarInt()];

            for (int segIndex = 0; segIndex < this.segments.length; segIndex++) {
                // Each segment is a varint stop count followed by that many 2-byte stop indexes.
                int stopCount = reader.readVarInt();
                short[] stops = new short[stopCount];
                for (int stopIndex = 0; stopIndex < stopCount; stopIndex++) {
                    stops[stopIndex] = reader.readShort();
                }
                this.segments[segIndex] = new Segment(stops);
            }

            if (stopTimes) {
                // Trip data for all segments comes after all stop lists, in the same segment
                // order.
                for (int segIndex = 0; segIndex < this.segments.length; segIndex++) {
                    ArrayList<Trip> tripList = new ArrayList<>();

                    int tripCount = reader.readVarInt();
                    Trip[] trips = new Trip[tripCount];

                    int segStopCount = this.segments[segIndex].stops.length;
                    short[] prevTripNumbers = null;
                    for (int tripIndex = 0; tripIndex < trips.length; tripIndex++) {
                        int header = reader.readVarInt();
                        // Bit 0 of the header selects the interleaved layout; the remaining bits
                        // hold the number of service blocks, so a header of 5 means interleaved
                        // with 2 blocks.
                        boolean obfuscated = (header & 1) != 0;

                        // With n stops the plain layout has n - 1 deltas and the interleaved one
                        // 2n - 3; for 4 stops that is 3 or 5 values.
                        int tripNumLength = obfuscated ? segStopCount * 2 - 3 : segStopCount - 1;
                        short[] tripNumbers = new short[tripNumLength];
                        int i;
                        for (i = 0; i < tripNumLength; i++) {
                            // Each value is a signed byte; 127 acts as an escape and the next
                            // varint is added, so 127 followed by 73 gives 200.
                            tripNumbers[i] = (short) reader.readByte();
                            if (tripNumbers[i] == 127)
                                tripNumbers[i] += reader.readVarInt();

                            // a value below -1 repeats that many entries of the previous trip
                            if (tripNumbers[i] < -1) {
                                int j = -tripNumbers[i];
                                for (int k = 0; k < j; k++) {
                                    tripNumbers[i + k] = prevTripNumbers[i + k];

                                }
                                // Moves past the copied entries so the loop's increment lands on
                                // the next unread value; -3 read at position 2 fills 2, 3 and 4
                                // and reading resumes at 5.
                                i = i + j - 1;
                            }
                        }
                        // Running sums of the deltas, with entry 0 left at 0 for the first stop;
                        // deltas 2, 3, 1 over 4 stops give 0, 2, 5, 6.
                        short[] newTripNumbers = new short[segStopCount];

                        short[] realTripNumber;
                        if (obfuscated) {
                            realTripNumber = new short[i];
                        } else {
                            realTripNumber = tripNumbers;
                        }
                        short stopIndex = 0;

                        // In the interleaved layout even positions feed newTripNumbers and odd
                        // ones realTripNumber, both taking the one running sum.
                        for (short s = 0; s < tripNumLength; s++) {
                            stopIndex += tripNumbers[s];
                            if (obfuscated) {
                                if (s % 2 == 0) {
                                    newTripNumbers[s / 2 + 1] = stopIndex;
                                } else {
                                    realTripNumber[s / 2 + 1] = stopIndex;
                                }
                            } else {
                                newTripNumbers[s + 1] = stopIndex;
                            }
                        }

                        if (obfuscated) {
                            realTripNumber[segStopCount - 1] = newTripNumbers[segStopCount - 1];
                        }

                        int serviceCount = header >> 1;
                        for (int j = 0; j < serviceCount; j++) {
                            // Each block is a one-byte count of service indexes, the indexes as
                            // varints, then a varint count of times.
                            int serviceNameCount = reader.readSmall();
                            short[] serviceIndexes = new short[serviceNameCount];
                            for (int k = 0; k < serviceNameCount; k++) {
                                serviceIndexes[k] = (short) reader.readVarInt();
                            }

                            int timeCount = reader.readVarInt();
                            short[] tripTimes = new short[timeCount];
                            short tripTime = 0;
                            for (int k = 0; k < timeCount; k++) {
                                // Times are stored as deltas from the previous one, starting at 0;
                                // deltas 360, 15, 15 give 360, 375, 390.
                                tripTime = (short) (reader.readVarInt() + tripTime);
                                tripTimes[k] = tripTime;
                            }
                            // Every block becomes its own Trip, and all blocks of one header share
                            // the same stop offset array.
                            Trip trip = new Trip(serviceIndexes, tripNumbers, newTripNumbers, tripTimes);
                            tripList.add(trip);
                        }

                        // Kept for the repeat encoding of the next trip; it restarts as null for
                        // each segment, so repeats refer only to trips of the same segment.
                        prevTripNumbers = tripNumbers;
                    }
                    this.segments[segIndex].trips = tripList.toArray(new Trip[tripList.size()]);
                }
            }
        }
    }

    /**
     * Compares with the group's first entry only, so the group must be non-empty and the target's
     * name non-null.
     */
    private boolean hasSameNameAsFirst(StopEntry target, List<StopEntry> group) {
        StopEntry first = group.get(0);
        return target.getName().equals(first.getName());
    }

    @Override
    public int compareTo(Route o) {
        // Orders routes by id; both ids are shorts, so the int difference cannot overflow.
        return this.id - o.id;
    }

    public int getColor() {
        return color;
    }

    /**
     * Segments and their trips must already be loaded, which getNextDepartures ensures. In each
     * segment the last stop matching the departure stop is remembered, and on reaching the
     * destination a Connection is made for every time of every trip with an active service. Since
     * startIndex resets after each set, a segment that passes the pair twice yields departures for
     * both runs.
     */
    public Connection.ConnectionList getDepartures(StopEntry departureStop, StopEntry toStop, int day) {
        Map<Short, Boolean> serviceActiveCache = new HashMap<>();
        short fromStopIndex = departureStop.getIndex();
        // 0 is only a placeholder; the match below tests toStop for null first, so it is never
        // compared.
        short toStopIndex = (toStop != null) ? toStop.getIndex() : 0;

        // Start of the day in minutes, to which each trip time is added; day 3 and a trip time of
        // 480 give 4800.
        int time = day * 1440;
        Connection.ConnectionList departures = new Connection.ConnectionList(time);
        for (Segment segment : segments) {
            int segStopCount = segment.stops.length;
            // -1 means the departure stop has not been seen since the last set of departures.
            int startIndex = -1; // stop index

            for (int segIndex = 0; segIndex < segStopCount; segIndex++) {
                short segStop = segment.stops[segIndex];

                // current stop is toStop (or the last stop when there is none)?
                if (startIndex != -1 && (toStop != null && segStop == toStopIndex
                        || toStop == null && segIndex == segStopCount - 1)) {
                    for (Trip trip : segment.trips) {
                        for (short serviceIndex : trip.patternIndexes) {
                            // Each service is looked up in the data source once per call and then
                            // served from the map.
                            Boolean active = serviceActiveCache.get(serviceIndex);

                            if (active == null) {
                                active = reader.getService(serviceIndex).runsOn(day);
                                serviceActiveCache.put(serviceIndex, active);
                            }
                            if (active) {
                                for (short tripTime : trip.stopTimes) {

                                    departures.add(new Connection(reader, this, segment.stops, startIndex, segIndex,
                                            time + tripTime, trip.stopSequence));
                                }
                            }
                        }
                    }
                    startIndex = -1;
                    // Skips the departure-stop check so a stop that ends one run does not start
                    // the next.
                    continue;
                }

                // current stop is fromStop?
                if (segStop == fromStopIndex) {
                    // A later match overwrites an earlier one, so the nearest preceding departure
                    // stop is used.
                    startIndex = segIndex;
                }
            }
        }
        // A trip under several active services yields the same times more than once; this keeps
        // only the first connection for each departure time, across all segments.
        removeDuplicates(departures);
        Collections.sort(departures);
        return departures;
    }

    public String getName() {
        return name;
    }


    public short getId() {
        return id;
    }

    /**
     * The first segment fixes the initial columns, one group per stop; later segments are turned
     * to match and their stops merged into existing groups by name or inserted as new ones.
     */
    public List<List<StopEntry>> getStopGroups() {
        if (segments == null) {
            loadDetails(false, true, true);
        }
        List<List<StopEntry>> groups = new ArrayList<>(); //merging the stops with same name
        int tripCount = 0;

        for (Segment segment : segments) {
            int currentTripCount = 0;
            for (Trip trip : segment.trips) {
                // Counts times across all trips, which measures how busy the segment is.
                currentTripCount += trip.stopTimes.length;
            }

            if (groups.isEmpty()) {
                for (short stopIndex : segment.stops) {
                    List<StopEntry> group = new ArrayList<>();
                    group.add(reader.getStop(stopIndex));
                    groups.add(group);
                }
                tripCount = currentTripCount;
            } else {
                // Once a segment has under a fifth of the first segment's times, it and all later
                // ones are dropped; with 100 in the first, a segment with 19 stops the loop.
                if (currentTripCount < tripCount * 0.2f) {
                    break;
                }

                int nextGroupIndex = groups.size();
                int startStopCount = segment.stops.length;

                StopEntry[] startStops = new StopEntry[startStopCount];
                for (int stopIndex = 0; stopIndex < startStopCount; stopIndex++) {
                    startStops[stopIndex] = reader.getStop(segment.stops[stopIndex]);
                }


                int startMatches = 0;
                int endMatches = 0;

                // Two passes count in-order name matches against the existing groups, first with
                // the segment forward, then reversed.
                for (int pass = 0; pass < 2; pass++) {
                    int stopIndex = 0;
                    int groupIndex = 0;
                    while (stopIndex < startStopCount) {
                        int groupSearchIndex = groupIndex;
                        while (groupIndex < nextGroupIndex && stopIndex < startStopCount) {
                            StopEntry stopEntry = startStops[pass == 0 ? stopIndex : startStopCount - 1 - stopIndex];
                            if (hasSameNameAsFirst(stopEntry, groups.get(groupIndex))) {
                                groupSearchIndex = groupIndex + 1;
                                if (pass == 0) {
                                    startMatches++;
                                } else {
                                    endMatches++;
                                }
                                stopIndex++;
                            } else {
                                groupIndex++;
                            }
                        }
                        stopIndex++;
                        groupIndex = groupSearchIndex;
                    }
                }

                // More matches reversed means the segment runs the opposite way, so its stops are
                // flipped before merging.
                if (endMatches > startMatches) {
                    for (int j = 0; j < startStopCount / 2; j++) {
                        StopEntry temp = startStops[j];
                        startStops[j] = startStops[startStopCount - 1 - j];
                        startStops[startStopCount - 1 - j] = temp;
                    }
                }

                // Matches are searched forward from just after the last matched group, keeping the
                // segment's order; only when none is found is the search repeated backward.
                int groupSearchIndex = 0;
                for (int stopIndex = 0; stopIndex < startStopCount; stopIndex++) {
                    StopEntry stopEntry = startStops[stopIndex];

                    int groupIndex = groupSearchIndex;
                    while (groupIndex < nextGroupIndex && !hasSameNameAsFirst(stopEntry, groups.get(groupIndex))) {
                        groupIndex++;
                    }
                    if (groupIndex >= nextGroupIndex) {
                        groupIndex = -1;
                    }

                    if (groupIndex == -1) {
                        for (int i = groupSearchIndex - 1; i >= 0; i--) {
                            if (hasSameNameAsFirst(stopEntry, groups.get(i))) {
                                groupIndex = i;
                                break;
                            }
                        }
                    }

                    if (groupIndex != -1) {
                        List<StopEntry> group = groups.get(groupIndex);
                        // Relies on StopEntry equality so the same stop is not added to a group
                        // twice.
                        if (!group.contains(stopEntry)) {
                            group.add(stopEntry);
                        }
                        groupSearchIndex = groupIndex + 1;
                    } else {
                        List<StopEntry> group = new ArrayList<>();
                        group.add(stopEntry);
                        // An unmatched stop gets a new group at groupSearchIndex, right after the
                        // last matched group, never past the end. nextGroupIndex grows with each insert.
                        groups.add(Math.min(nextGroupIndex, groupSearchIndex), group);

                        groupSearchIndex++;
                        nextGroupIndex++;
                    }
                }
            }
        }
        return groups;
    }

    public String getLongName() {
        // A null long name makes a reread of the record with only the main part requested.
        if (longName == null) {
            loadDetails(true, false, false);
        }
        return longName;
    }

    public byte getType() {
        return type;
    }

    /**
     * HashSet.add returns false for a time already seen, so later duplicates are removed; below
     * Android N the list is returned unchanged.
     */
    private Connection.ConnectionList removeDuplicates(Connection.ConnectionList list) {
        Set<Integer> uniqueValues = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.removeIf(depTime -> !uniqueValues.add(depTime.getDepartureTime()));
        }
        return list;
    }

    /**
     * departTime counts absolute minutes, and the day and time of day are split from it. The route
     * is loaded on demand, and today's departures before departTime are dropped. In the evening,
     * or when nothing remains, departures from the next day are appended.
     */
    public Connection.ConnectionList getNextDepartures(StopEntry departureStop, StopEntry toStop,
                                                       int departTime, boolean loadMorning) {
        try {
            if (segments == null || segments[0].trips == null) {
                loadDetails(false, true, true);
            }

            // 1440 minutes per day: 2950 gives day 2 at minute 70.
            int day = departTime / 1440;
            int time = departTime % 1440;

            Connection.ConnectionList connections = new Connection.ConnectionList(departTime);

            List<Connection> connectionList = getDepartures(departureStop, toStop, day);
            for (Connection connection : connectionList)
                connections.add(connection);

            if (!connections.isEmpty()) {
                // Relies on the sorted order from getDepartures: only leading entries are earlier
                // than departTime.
                while (!connections.isEmpty() && connections.get(0).getDepartureTime() < departTime)
                    connections.remove(0);
                // Only after minute 1080 of the day, that is 18:00, and with fewer than 40 left
                // are next-day departures up to noon added.
                if (loadMorning && connections.size() < 40 && time > 1080) {
                    int nextDay = day + 1;
                    int timeMorning = 1440 * nextDay + 720;  // 12:00 of the next day in minutes
                    connectionList = getDepartures(departureStop, toStop, nextDay);
                    for (Connection connection : connectionList) {
                        if (connection.getDepartureTime() > timeMorning)
                            break;
                        connections.add(connection);
                    }
                }
            } else if (loadMorning) { //no remaining todays time
                int nextDay = day + 1;
                int timeMidnight = 1440 * nextDay;
                connectionList = getDepartures(departureStop, toStop, nextDay);
                // The loop stops at the first connection earlier than the next day's midnight.
                for (Connection connection : connectionList) {
                    if (connection.getDepartureTime() < timeMidnight)
                        break;
                    connections.add(connection);
                }
            }

            return connections;
        } catch (Exception e) {
            // Any failure while loading or building the list yields an empty list for departTime.
            return new Connection.ConnectionList(departTime);
        }
    }

    /**
     * patternIndexes holds service indexes; stopSequence holds each stop's running offset from the
     * first; stopTimes holds minute offsets added to the day's start.
     */
    private static class Trip {
        private short[] patternIndexes;
        // length = stops count
        private short[] stopSequence;
        private short[] stopTimes;

        public Trip(short[] indexes, short[] tripNumbers, short[] stopSequence, short[] stopTimes) {
            patternIndexes = indexes;
            this.stopSequence = stopSequence;
            this.stopTimes = stopTimes;
        }
    }

    /**
     * One ordered list of stop indexes with the trips that run over it.
     */
    private static class Segment {
        private short[] stops;
        private Trip[] trips;

        private Segment(short[] stops) {
            this.stops = stops;
        }
    }
}
