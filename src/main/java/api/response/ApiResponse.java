package api.response;

import java.util.List;

/**
 * The routing server's answer (parsed with Gson): its routes, each with its duration in seconds and
 * its departure and arrival times.
 */
public class ApiResponse {
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private int duration;
        private String departure;
        private String arrival;

        public int getDuration() {
            return duration;
        }

        public String getDeparture() {
            return departure;
        }

        public String getArrival() {
            return arrival;
        }
    }
}
