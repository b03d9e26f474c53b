// Stands in for the timetable compiler behind the app's update server, which can't be had here: packs a Feed
// into the binary .gtfs.db layout that gtfs.TransitDataSource, Route, StopEntry and ServiceCalendar read.
package backend;

import com.drarenor.transitworld.main.gtfs.TransitDataSource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class GtfsPacker {
    // GTFS route_type 0..7 (tram, subway, rail, bus, ferry, cable tram, aerial lift, funicular) onto the
    // type bands of offline.TransitDeparture
    private static final int[] TYPES = {2, 0, 9, 57, 34, 2, 85, 85};

    static class Out extends ByteArrayOutputStream {
        void varint(int v) {
            for (; v > 127; v >>>= 7) write(v & 127 | 128);
            write(v);
        }

        void u16(int v) {
            write(v >> 8);
            write(v);
        }

        void u32(int v) {
            u16(v >> 16);
            u16(v);
        }

        void str(String s) {
            byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
            write(b.length);
            writeBytes(b);
        }
    }

    static int day(LocalDate date) {
        return (int) ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), date);
    }

    static int hue(String hex) {
        int c = Integer.parseInt(hex, 16), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
        int max = Math.max(r, Math.max(g, b)), d = max - Math.min(r, Math.min(g, b));
        if (d == 0) return 0;
        double h = max == r ? (g - b) / (double) d : max == g ? 2 + (b - r) / (double) d : 4 + (r - g) / (double) d;
        return (int) Math.round((h < 0 ? h + 6 : h) * 255 / 6) % 256;
    }

    static int coord(float v, float min, float scale) {
        return Math.max(-32768, Math.min(32767, Math.round((v - min) * scale - 32768f)));
    }

    /** The .gtfs.db bytes of the feed, unkeyed (as the app reads them after writeKeyedHeader). */
    public static byte[] pack(Feed feed) {
        List<Feed.Stop> stops = new ArrayList<>(feed.stops.values());
        stops.sort(new Comparator<Feed.Stop>() {
            @Override
            public int compare(Feed.Stop a, Feed.Stop b) {
                return a.name.compareTo(b.name);
            }
        });
        List<Feed.Route> routes = new ArrayList<>(feed.routes.values());
        List<Feed.Service> services = new ArrayList<>(feed.services.values());
        List<String> strings = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        Map<Feed.Stop, TreeSet<Integer>> stopRoutes = new LinkedHashMap<>();
        for (Feed.Stop s : stops) stopRoutes.put(s, new TreeSet<Integer>());
        Out body = new Out();

        for (Feed.Service s : services) {
            offsets.add(body.size());
            body.write(s.weekdays);
            body.u16(day(s.start));
            body.u16(day(s.end));
            // the app inverts its weekday answer on a listed day
            List<Integer> flips = new ArrayList<>();
            for (Map.Entry<LocalDate, Boolean> e : s.exceptions.entrySet()) {
                if (e.getValue() != s.weekdayRuns(e.getKey())) flips.add(day(e.getKey()));
            }
            body.varint(flips.size());
            for (int d : flips) body.u16(d);
        }

        for (int ri = 0; ri < routes.size(); ri++) {
            Feed.Route r = routes.get(ri);
            offsets.add(body.size());
            body.write(TYPES[r.type]);
            body.write(hue(r.color));
            if (!strings.contains(r.color)) strings.add(r.color);
            body.varint(strings.indexOf(r.color) + 1);
            body.str(r.shortName);
            body.str(r.longName);
            // a segment per stop pattern; in it an entry per offset pattern, and in that a block per service
            Map<List<Feed.Stop>, Map<List<Integer>, Map<Feed.Service, TreeSet<Integer>>>> segments = new LinkedHashMap<>();
            for (Feed.Trip t : feed.trips.values()) {
                if (t.route != r) continue;
                if (!segments.containsKey(t.stops)) segments.put(t.stops, new LinkedHashMap<List<Integer>, Map<Feed.Service, TreeSet<Integer>>>());
                Map<List<Integer>, Map<Feed.Service, TreeSet<Integer>>> entries = segments.get(t.stops);
                if (!entries.containsKey(t.offsets)) entries.put(t.offsets, new LinkedHashMap<Feed.Service, TreeSet<Integer>>());
                if (!entries.get(t.offsets).containsKey(t.service)) entries.get(t.offsets).put(t.service, new TreeSet<Integer>());
                entries.get(t.offsets).get(t.service).addAll(t.starts);
            }
            body.varint(segments.size());
            for (List<Feed.Stop> segment : segments.keySet()) {
                body.varint(segment.size());
                for (Feed.Stop s : segment) {
                    body.u16(stops.indexOf(s));
                    stopRoutes.get(s).add(ri);
                }
            }
            for (Map<List<Integer>, Map<Feed.Service, TreeSet<Integer>>> entries : segments.values()) {
                body.varint(entries.size());
                for (Map.Entry<List<Integer>, Map<Feed.Service, TreeSet<Integer>>> e : entries.entrySet()) {
                    body.varint(e.getValue().size() << 1);
                    for (int i = 1; i < e.getKey().size(); i++) {
                        int d = e.getKey().get(i) - e.getKey().get(i - 1);
                        body.write(Math.min(d, 127));
                        if (d >= 127) body.varint(d - 127);
                    }
                    for (Map.Entry<Feed.Service, TreeSet<Integer>> block : e.getValue().entrySet()) {
                        body.write(1);
                        body.varint(services.indexOf(block.getKey()));
                        body.varint(block.getValue().size());
                        int prev = 0;
                        for (int time : block.getValue()) {
                            body.varint(time - prev);
                            prev = time;
                        }
                    }
                }
            }
        }

        String prev = null;
        for (Feed.Stop s : stops) {
            offsets.add(body.size());
            // a name is stored as the length of the prefix it shares with the previous one (as a char
            // below ' ') plus the rest, or as nothing when it is the same
            int p = 0;
            while (prev != null && p < Math.min(31, Math.min(prev.length(), s.name.length())) && prev.charAt(p) == s.name.charAt(p)) p++;
            body.str(s.name.equals(prev) ? null : p > 1 ? (char) p + s.name.substring(p) : s.name);
            prev = s.name;
            body.varint(stopRoutes.get(s).size() << 1);
            int last = 0;
            for (int r : stopRoutes.get(s)) {
                body.varint(r - last);
                last = r;
            }
        }

        float[] x = new float[stops.size()], y = new float[stops.size()];
        float minX = 1, maxX = 0, minY = 1, maxY = 0;
        for (int i = 0; i < x.length; i++) {
            x[i] = (180 + (float) stops.get(i).lon) / 360;
            y[i] = TransitDataSource.latToY((float) stops.get(i).lat);
            minX = Math.min(minX, x[i]);
            maxX = Math.max(maxX, x[i]);
            minY = Math.min(minY, y[i]);
            maxY = Math.max(maxY, y[i]);
        }
        float scale = 0xFFFF / Math.max(maxX - minX, maxY - minY);

        Out out = new Out();
        out.write(1);
        out.u32(feed.version);
        out.str(feed.name);
        for (float f : new float[]{minX, maxX, minY, maxY}) out.u32(Float.floatToIntBits(f));
        out.varint(strings.size());
        for (String s : strings) out.str(s);
        out.u16(services.size());
        out.u16(routes.size());
        out.u16(stops.size());
        Out table = new Out();
        for (int i = 0; i < offsets.size(); i++) table.varint(offsets.get(i) - (i == 0 ? 0 : offsets.get(i - 1)));
        int dataStart = out.size() + 20 + table.size();
        out.u32(dataStart + 4 * stops.size()); // where the records start
        out.u32(dataStart);
        out.u32(0);
        out.u32(0);
        out.u32(0);
        out.writeBytes(table.toByteArray());
        for (int i = 0; i < x.length; i++) {
            out.u16(coord(x[i], minX, scale));
            out.u16(coord(y[i], minY, scale));
        }
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }
}
