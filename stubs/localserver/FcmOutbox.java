// Outbox of the local FCM send endpoint: every message body posted to it, in order, readable by runs and tests.
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FcmOutbox {

    private static final List<String> messages = new ArrayList<>();

    static synchronized void add(String json) {
        messages.add(json);
    }

    /** Every posted message ({to, data, priority}), oldest first; fresh copies. */
    public static synchronized List<JSONObject> all() {
        List<JSONObject> out = new ArrayList<>();
        for (String m : messages) out.add(parse(m));
        return out;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
