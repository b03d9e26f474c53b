// Stands in for the transit operator's timetable (GTFS) behind the app's servers, which can't be had
// here: reads the small GTFS-like feed in stubs/feed that StandInBackend answers from and GtfsPacker packs.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Feed {
    public static class Stop {
        public String id, name;
        public double lat, lon;
    }

    public static class Route {
        public String id, shortName, longName, color, textColor;
        public int type;
    }

    public static class Service {
        public int weekdays; // bit 0 Sunday, bit 1 Monday ... bit 6 Saturday
        public LocalDate start, end;
        public Map<LocalDate, Boolean> exceptions = new LinkedHashMap<>();

        public boolean weekdayRuns(LocalDate day) {
            return (weekdays >> (day.getDayOfWeek().getValue() % 7) & 1) != 0;
        }

        public boolean runsOn(LocalDate day) {
            Boolean exception = exceptions.get(day);
            return exception != null ? exception : !day.isBefore(start) && !day.isAfter(end) && weekdayRuns(day);
        }
    }

    public static class Trip {
        public Route route;
        public Service service;
        public int direction;
        public List<Stop> stops = new ArrayList<>();
        public List<Integer> offsets = new ArrayList<>(); // minutes after the first stop
        public List<Integer> starts = new ArrayList<>(); // minutes after midnight at the first stop
    }

    /** A trip passing a stop: pos is the stop's place in the trip, start the trip's time at its first stop. */
    public static class Visit {
        public Trip trip;
        public int pos;
        public LocalDateTime start;

        public LocalDateTime at(int i) {
            return start.plusMinutes(trip.offsets.get(i));
        }
    }

    public int version;
    public String name;
    public Map<String, Stop> stops = new LinkedHashMap<>();
    public Map<String, Route> routes = new LinkedHashMap<>();
    public Map<String, Service> services = new LinkedHashMap<>();
    public Map<String, Trip> trips = new LinkedHashMap<>();
    public List<Map<String, String>> places;

    static List<Map<String, String>> csv(File dir, String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(new File(dir, name).toPath());
        String[] head = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            // In GTFS CSV a doubled quote inside a quoted field stands for one quote, but this
            // stub deletes every quote character.
            String[] cells = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], cells[i].replace("\"", ""));
            rows.add(row);
        }
        return rows;
    }

    static int seconds(String hms) {
        String[] p = hms.trim().split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    static LocalDate date(String yyyymmdd) {
        return LocalDate.parse(yyyymmdd, DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public static Feed load(File dir) throws IOException {
        Feed feed = new Feed();
        for (Map<String, String> r : csv(dir, "feed_info.txt")) {
            feed.version = Integer.parseInt(r.get("feed_version"));
            feed.name = r.get("feed_publisher_name");
        }
        for (Map<String, String> r : csv(dir, "stops.txt")) {
            Stop s = new Stop();
            s.id = r.get("stop_id");
            s.name = r.get("stop_name");
            s.lat = Double.parseDouble(r.get("stop_lat"));
            s.lon = Double.parseDouble(r.get("stop_lon"));
            feed.stops.put(s.id, s);
        }
        for (Map<String, String> r : csv(dir, "routes.txt")) {
            Route route = new Route();
            route.id = r.get("route_id");
            route.shortName = r.get("route_short_name");
            route.longName = r.get("route_long_name");
            route.type = Integer.parseInt(r.get("route_type"));
            route.color = r.get("route_color");
            route.textColor = r.get("route_text_color");
            feed.routes.put(route.id, route);
        }
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        for (Map<String, String> r : csv(dir, "calendar.txt")) {
            Service s = new Service();
            for (int i = 0; i < 7; i++) s.weekdays |= Integer.parseInt(r.get(days[i])) << i;
            s.start = date(r.get("start_date"));
            s.end = date(r.get("end_date"));
            feed.services.put(r.get("service_id"), s);
        }
        for (Map<String, String> r : csv(dir, "calendar_dates.txt")) {
            feed.services.get(r.get("service_id")).exceptions.put(date(r.get("date")), "1".equals(r.get("exception_type")));
        }
        for (Map<String, String> r : csv(dir, "trips.txt")) {
            Trip t = new Trip();
            t.route = feed.routes.get(r.get("route_id"));
            t.service = feed.services.get(r.get("service_id"));
            t.direction = Integer.parseInt(r.get("direction_id"));
            feed.trips.put(r.get("trip_id"), t);
        }
        List<Map<String, String>> times = csv(dir, "stop_times.txt");
        times.sort(new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Integer.parseInt(a.get("stop_sequence")) - Integer.parseInt(b.get("stop_sequence"));
            }
        });
        for (Map<String, String> r : times) {
            Trip t = feed.trips.get(r.get("trip_id"));
            // Only departure_time is read, and truncated to whole minutes; GTFS also gives
            // arrival_time, which this stub ignores.
            int minute = seconds(r.get("departure_time")) / 60;
            if (t.starts.isEmpty()) t.starts.add(minute);
            t.stops.add(feed.stops.get(r.get("stop_id")));
            t.offsets.add(minute - t.starts.get(0));
        }
        Map<Trip, Boolean> repeated = new HashMap<>();
        for (Map<String, String> r : csv(dir, "frequencies.txt")) {
            Trip t = feed.trips.get(r.get("trip_id"));
            if (repeated.put(t, true) == null) t.starts.clear();
            // The GTFS exact_times column is not read. Each window adds starts at every headway
            // from start_time up to but excluding end_time, replacing the start taken from
            // stop_times.
            for (int s = seconds(r.get("start_time")); s < seconds(r.get("end_time")); s += Integer.parseInt(r.get("headway_secs"))) {
                t.starts.add(s / 60);
            }
        }
        feed.places = csv(dir, "places.txt");
        return feed;
    }

    /** Trips leaving the stop (not ending there) at times from..to, in time order. */
    public List<Visit> visits(Stop stop, LocalDateTime from, LocalDateTime to) {
        List<Visit> visits = new ArrayList<>();
        for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (Trip t : trips.values()) {
                if (!t.service.runsOn(day)) continue;
                for (int pos = 0; pos < t.stops.size() - 1; pos++) {
                    if (t.stops.get(pos) != stop) continue;
                    for (int start : t.starts) {
                        Visit v = new Visit();
                        v.trip = t;
                        v.pos = pos;
                        v.start = day.atStartOfDay().plusMinutes(start);
                        if (!v.at(pos).isBefore(from) && v.at(pos).isBefore(to)) visits.add(v);
                    }
                }
            }
        }
        visits.sort(new Comparator<Visit>() {
            @Override
            public int compare(Visit a, Visit b) {
                return a.at(a.pos).compareTo(b.at(b.pos));
            }
        });
        return visits;
    }
}
