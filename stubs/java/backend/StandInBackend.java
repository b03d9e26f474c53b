// Stands in for the app's servers (nearby departures, place suggestions, timetable update, route planner,
// connectivity check, IP location, map downloads), which can't be had here: answers on 127.0.0.1 from the
// feed in stubs/feed. Start: java -cp target/classes:<gson jar> backend.StandInBackend
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInBackend implements HttpHandler {
    public static final int PORT = 8765;
    static final double WALK = 1.3; // walking speed, m/s
    static final double NEAR = 1000; // metres
    static final File DIR = new File("stubs/feed");
    private static HttpServer server;

    private final Feed feed;

    StandInBackend(Feed feed) {
        this.feed = feed;
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new StandInBackend(Feed.load(DIR)));
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String iso(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        try {
            Object json;
            if (path.equals("/generate_204")) {
                exchange.getResponseHeaders().set("Content-Length", "0");
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            } else if (path.equals("/json")) {
                json = obj("status", "fail", "message", "private range", "query", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.equals("/nearby")) {
                json = nearby(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), LocalDateTime.parse(q.get("time")));
            } else if (path.equals("/places")) {
                json = places(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), q.get("query"));
            } else if (path.equals("/routes")) {
                json = routes(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat1")),
                        Double.parseDouble(q.get("lon1")), LocalDateTime.parse(q.get("time")));
            } else if (path.equals("/gtfs/update")) {
                json = Integer.parseInt(q.get("time")) < feed.version
                        ? obj("version", feed.version, "downloadUrl", "http://127.0.0.1:" + PORT + "/gtfs/newyork.zip")
                        : obj("version", feed.version);
            } else if (path.equals("/gtfs/newyork.zip")) {
                byte[] zip = zip();
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) { // "bytes=first-last" gets those bytes alone, as file servers answer it
                    String[] bounds = range.substring("bytes=".length()).split("-");
                    zip = Arrays.copyOfRange(zip, Integer.parseInt(bounds[0]), Math.min(zip.length, Integer.parseInt(bounds[1]) + 1));
                }
                send(exchange, range != null ? 206 : 200, "application/zip", zip);
                return;
            } else if (path.startsWith("/maps/")) {
                File file = new File(DIR, "maps/" + new File(path).getName());
                if (!file.isFile()) throw new IOException("no map " + file.getName());
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
                return;
            } else {
                throw new IOException("unknown path " + path);
            }
            send(exchange, 200, "application/json", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, e instanceof IOException ? 404 : 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The zip of .gtfs.db with its first 100 bytes keyed as AppUtils.writeKeyedHeader("us", file) keys them. */
    byte[] zip() throws IOException {
        byte[] db = GtfsPacker.pack(feed);
        String key = "usnewyork";
        for (int i = 0; i < Math.min(100, db.length); i++) db[i] ^= i < key.length() ? key.charAt(i) : i;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(".gtfs.db"));
        zip.write(db);
        zip.close();
        return bytes.toByteArray();
    }

    /** The feed's stops within NEAR of the point, nearest first, sorted by distance. */
    List<Feed.Stop> near(final double lat, final double lon) {
        List<Feed.Stop> near = new ArrayList<>();
        for (Feed.Stop s : feed.stops.values()) {
            if (Feed.meters(lat, lon, s.lat, s.lon) <= NEAR) near.add(s);
        }
        near.sort(new Comparator<Feed.Stop>() {
            @Override
            public int compare(Feed.Stop a, Feed.Stop b) {
                return Double.compare(Feed.meters(lat, lon, a.lat, a.lon), Feed.meters(lat, lon, b.lat, b.lon));
            }
        });
        return near;
    }

    Object nearby(double lat, double lon, LocalDateTime time) {
        List<Object> nearby = new ArrayList<>();
        for (Feed.Stop s : near(lat, lon)) {
            if (nearby.size() == 10) break;
            List<Object> deps = new ArrayList<>();
            for (Feed.Visit v : feed.visits(s, time, time.plusDays(1))) {
                if (deps.size() == 20) break;
                Feed.Route r = v.trip.route;
                String at = iso(v.at(v.pos));
                deps.add(obj("name", r.shortName, "dir", v.trip.stops.get(v.trip.stops.size() - 1).name, "time", at, "real", at,
                        "platform", s.id + (v.trip.direction == 0 ? "N" : "S"), "color", "#" + r.color, "textColor", "#" + r.textColor));
            }
            nearby.add(obj("stop", obj("name", s.name, "distance", Math.round(Feed.meters(lat, lon, s.lat, s.lon)), "x", s.lon, "y", s.lat),
                    "departures", obj("depTimes", deps)));
        }
        return obj("nearby", nearby);
    }

    Object places(final double lat, final double lon, String query) {
        List<Map<String, Object>> places = new ArrayList<>();
        for (Map<String, String> p : feed.places) {
            if (!p.get("name").toLowerCase().contains(query.toLowerCase())) continue;
            double pLat = Double.parseDouble(p.get("lat")), pLon = Double.parseDouble(p.get("lon"));
            places.add(obj("name", p.get("name"), "address", p.get("address"), "distance", Math.round(Feed.meters(lat, lon, pLat, pLon)),
                    "lat", pLat, "lng", pLon));
        }
        places.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) a.get("distance"), (Long) b.get("distance"));
            }
        });
        return obj("places", places);
    }

    /** A walk, and the trip of the feed (walking to and from its stops) that arrives first, the shorter on a tie. */
    Object routes(double lat, double lon, double lat1, double lon1, LocalDateTime time) {
        List<Map<String, Object>> routes = new ArrayList<>();
        routes.add(route(time, time.plusSeconds(Math.round(Feed.meters(lat, lon, lat1, lon1) / WALK))));
        LocalDateTime bestDep = null, bestArr = null;
        for (Feed.Stop a : near(lat, lon)) {
            double walkToStop = Feed.meters(lat, lon, a.lat, a.lon);
            for (Feed.Visit v : feed.visits(a, time, time.plusDays(1))) {
                for (int j = v.pos + 1; j < v.trip.stops.size(); j++) {
                    Feed.Stop b = v.trip.stops.get(j);
                    double walkFromStop = Feed.meters(b.lat, b.lon, lat1, lon1);
                    if (walkFromStop > NEAR) continue;
                    LocalDateTime dep = v.at(v.pos).minusSeconds(Math.round(walkToStop / WALK)), arr = v.at(j).plusSeconds(Math.round(walkFromStop / WALK));
                    if (!dep.isBefore(time) && (bestArr == null || arr.isBefore(bestArr) || arr.equals(bestArr) && dep.isAfter(bestDep))) {
                        bestDep = dep;
                        bestArr = arr;
                    }
                }
            }
        }
        if (bestDep != null) routes.add(route(bestDep, bestArr));
        routes.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) a.get("duration"), (Long) b.get("duration"));
            }
        });
        return obj("routes", routes);
    }

    static Map<String, Object> route(LocalDateTime dep, LocalDateTime arr) {
        return obj("duration", Duration.between(dep, arr).getSeconds(), "departure", iso(dep), "arrival", iso(arr));
    }
}
