// Local FCM legacy send endpoint: POST /fcm/send with an Authorization header; the JSON message goes to FcmOutbox.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class FcmServer implements LocalServers.Handler {

    private static long nextId = 1;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"/fcm/send".equals(ex.getRequestURI().getPath())) {
            LocalServers.send(ex, 404, "text/plain", "Not found");
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            LocalServers.send(ex, 405, "text/plain", "Method not allowed");
            return;
        }
        // Any non-empty header passes; real FCM rejects an unknown server key.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.trim().isEmpty()) {
            LocalServers.send(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String body = LocalServers.body(ex);
        try {
            JSONObject msg = new JSONObject(body);
            FcmOutbox.add(msg.toString());
            long id;
            synchronized (FcmServer.class) {
                id = nextId++;
            }
            JSONObject res = new JSONObject();
            res.put("multicast_id", id);
            // Always one success, whatever the recipients, unlike FCM's per-token counts.
            res.put("success", 1);
            res.put("failure", 0);
            res.put("results", new JSONArray().put(new JSONObject().put("message_id", "0:" + id)));
            LocalServers.sendJson(ex, 200, res);
        } catch (JSONException e) {
            LocalServers.send(ex, 400, "text/plain", "JSON_PARSING_ERROR: " + e.getMessage());
        }
    }
}
