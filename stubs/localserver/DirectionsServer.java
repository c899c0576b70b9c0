// Local Directions API: GET /maps/api/directions/json answers one route whose length is the great-circle distance between origin and destination.
package localserver;

import com.firebase.geofire.GeoLocation;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

class DirectionsServer implements LocalServers.Handler {

    private static final double EARTH_RADIUS_M = 6371008.8;

    @Override
    public void handle(HttpExchange ex) throws IOException, JSONException {
        if (!"/maps/api/directions/json".equals(ex.getRequestURI().getPath())) {
            LocalServers.send(ex, 404, "text/plain", "Not found");
            return;
        }
        Map<String, String> q = LocalServers.query(ex);
        double[] from = point(q.get("origin"));
        double[] to = point(q.get("destination"));
        String mode = q.containsKey("mode") ? q.get("mode") : "driving";
        double kmh = speedKmh(mode);
        JSONObject res = new JSONObject();
        if (from == null || to == null || kmh <= 0) {
            res.put("status", "INVALID_REQUEST");
            res.put("routes", new JSONArray());
            LocalServers.sendJson(ex, 200, res);
            return;
        }
        long metres = Math.round(EARTH_RADIUS_M * GeoLocation.centralAngle(from[0], from[1], to[0], to[1]));
        // Durations come from fixed mode speeds, not roads or traffic as in the real API: 10000 m
        // driving at 40 km/h is 10000 / 11.11 = 900 s, shown as 15 mins.
        long seconds = Math.round(metres / (kmh * 1000.0 / 3600.0));
        JSONObject leg = new JSONObject();
        leg.put("distance", new JSONObject().put("value", metres).put("text", distanceText(metres)));
        leg.put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        leg.put("start_location", new JSONObject().put("lat", from[0]).put("lng", from[1]));
        leg.put("end_location", new JSONObject().put("lat", to[0]).put("lng", to[1]));
        res.put("status", "OK");
        // Unlike the real API, a route has no overview_polyline, steps or bounds, just one leg.
        res.put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
        LocalServers.sendJson(ex, 200, res);
    }

    /** "lat,lng" to {lat, lng}, or null when it is not a valid coordinate pair. */
    private static double[] point(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            double lat = Double.parseDouble(p[0].trim());
            double lng = Double.parseDouble(p[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Plain average speeds per travel mode; 0 for an unknown mode. */
    private static double speedKmh(String mode) {
        switch (mode) {
            case "driving": return 40;
            case "transit": return 25;
            case "bicycling": return 15;
            case "walking": return 5;
            default: return 0;
        }
    }

    private static String distanceText(long metres) {
        if (metres < 1000) return metres + " m";
        return String.format(Locale.US, "%.1f km", metres / 1000.0);
    }
}
