// Local menu API: PUT /availability/<itemName> toggles "visible" of the menu item with that name (or id) in Firestore Menu/<restaurantId>/foods.
package localserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

class MenuApiServer implements LocalServers.Handler {

    private static final String PREFIX = "/availability/";

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(PREFIX) || path.length() == PREFIX.length()) {
            LocalServers.send(ex, 404, "text/plain", "Not found");
            return;
        }
        if (!"PUT".equals(ex.getRequestMethod())) {
            LocalServers.send(ex, 405, "text/plain", "Method not allowed");
            return;
        }
        String itemName = path.substring(PREFIX.length());
        DocumentReference ref = find(itemName);
        if (ref == null) {
            LocalServers.send(ex, 404, "text/plain", "Unknown item: " + itemName);
            return;
        }
        boolean visible = !Boolean.TRUE.equals(ref.get().getResult().get("visible"));
        ref.update(Collections.<String, Object>singletonMap("visible", visible)).getResult();
        LocalServers.sendJson(ex, 200, new JSONObject().put("item", itemName).put("id", ref.getId()).put("visible", visible));
    }

    /** The first food, over every restaurant in the Realtime Database, whose id or Arabic/English name is itemName. */
    private static DocumentReference find(String itemName) {
        DataSnapshot restaurants = FirebaseDatabase.getInstance().getReference().child("Restaurant").get().getResult();
        for (DataSnapshot restaurant : restaurants.getChildren()) {
            CollectionReference foods = FirebaseFirestore.getInstance().collection("Menu").document(restaurant.getKey()).collection("foods");
            for (DocumentSnapshot food : foods.get().getResult().getDocuments()) {
                if (itemName.equals(food.getId()) || matches(food.get("name"), itemName)) {
                    return foods.document(food.getId());
                }
            }
        }
        return null;
    }

    private static boolean matches(Object name, String itemName) {
        if (name instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) name;
            return itemName.equals(m.get("ar")) || itemName.equals(m.get("en"));
        }
        return itemName.equals(name);
    }
}
