// Local cloud functions (apiCreateOrder, apiCancelOrder, apiAddOrder, apiUpdateOfOrderStatus): each works on the database stand-ins and answers as apis/APIs.java parses.
package localserver;

import com.braretor.store.fbmodel.CmLatLng;
import com.braretor.store.fbmodel.Order;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class CloudFunctionsServer implements LocalServers.Handler {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = LocalServers.query(ex);
        switch (ex.getRequestURI().getPath()) {
            case "/apiCreateOrder": createOrder(ex, q); break;
            case "/apiCancelOrder": cancelOrder(ex, q); break;
            case "/apiAddOrder": addOrder(ex, q); break;
            case "/apiUpdateOfOrderStatus": updateOfOrderStatus(ex, q); break;
            default: LocalServers.send(ex, 404, "text/plain", "Not found");
        }
    }

    private static FirebaseFirestore fs() {
        return FirebaseFirestore.getInstance();
    }

    private static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean positive(String minutes) {
        try {
            return Integer.parseInt(minutes) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static void error(HttpExchange ex, String message) throws IOException, JSONException {
        LocalServers.sendJson(ex, 400, new JSONObject().put("error", message));
    }

    /** Commits and reports the failure message, or null on success. */
    private static String commit(WriteBatch batch) {
        // isSuccessful() is read straight after commit(), with no wait; a Play services Task that
        // has not completed yet reports false.
        Task<Void> t = batch.commit();
        return t.isSuccessful() ? null : String.valueOf(t.getException().getMessage());
    }

    /**
     * Reserves a numeric order id for today the way NumericOrderIdHP does: a random 0..999998 that has no
     * NumericOrderID/<dd_MM_yyyy>/ids/<n> document yet; the reservation is written with the batch.
     */
    private static String reserveNumericId(String orderId, WriteBatch batch, Set<Integer> drawn) {
        String day = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        CollectionReference ids = fs().collection("NumericOrderID").document(day).collection("ids");
        while (true) {
            int n = RANDOM.nextInt(999999);
            if (drawn.contains(n) || ids.document(String.valueOf(n)).get().getResult().exists()) continue;
            drawn.add(n);
            Map<String, Object> reservation = new HashMap<>();
            reservation.put("serverOrderId", orderId);
            batch.set(ids.document(String.valueOf(n)), reservation);
            return String.valueOf(n);
        }
    }

    /** Order for a driver from the restaurant's branch (level shipping, status 0, no driver yet). */
    private static void createOrder(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String branchId = q.get("branchId");
        String restaurantId = q.get("restaurantId");
        String vehicle = empty(q.get("vehicle")) ? "all" : q.get("vehicle");
        if (empty(branchId) || empty(restaurantId)) {
            error(ex, "Missing branchId or restaurantId");
            return;
        }
        if (!Arrays.asList("car", "bike", "all").contains(vehicle)) {
            error(ex, "Unknown vehicle: " + vehicle);
            return;
        }
        DataSnapshot restaurant = db().child("Restaurant").child(restaurantId).get().getResult();
        if (!restaurant.exists()) {
            error(ex, "Unknown restaurant");
            return;
        }
        DataSnapshot branch = db().child("Branch").child(restaurantId).child(branchId).get().getResult();
        if (!branch.exists()) {
            error(ex, "Unknown branch");
            return;
        }
        Order order = new Order();
        order.setDriverId("");
        order.setStoreId(restaurantId);
        order.setRestaurantName(str(restaurant.child("name").getValue()));
        order.setBranchId(branchId);
        order.setBranchName(str(branch.child("name").getValue()));
        order.setBranchArea(str(branch.child("area").getValue()));
        Object lat = branch.child("latLng/lat").getValue();
        Object lng = branch.child("latLng/lng").getValue();
        if (lat instanceof Number && lng instanceof Number) {
            order.setStoreLatLng(new CmLatLng(((Number) lat).doubleValue(), ((Number) lng).doubleValue()));
        }
        order.setOrderType("branch");
        order.setLevel("shipping");
        order.setStatus("0");
        order.setVehicle(vehicle);
        if (!empty(q.get("buyerRegionIdRes"))) order.setBuyerRegionId(q.get("buyerRegionIdRes"));
        if (!empty(q.get("buyerRegionNameRes"))) order.setBuyerRegionNameRes(q.get("buyerRegionNameRes"));
        order.setRestaurantRankOff(false);
        order.setStartTime(new Date());

        DocumentReference ref = fs().collection("Order").document();
        order.setOrderId(ref.getId());
        WriteBatch batch = fs().batch();
        order.setNumericOrderId(reserveNumericId(ref.getId(), batch, new HashSet<Integer>()));
        batch.set(ref, order);
        String failure = commit(batch);
        if (failure != null) {
            error(ex, failure);
            return;
        }
        LocalServers.sendJson(ex, 200, new JSONObject()
                .put("result", "Order " + order.getNumericOrderId() + " created")
                .put("orderId", order.getOrderId())
                .put("orderNumId", order.getNumericOrderId()));
    }

    /** Cancels a store's order that is still waiting at the store (level shipping, status 0) and frees its driver. */
    @SuppressWarnings("unchecked")
    private static void cancelOrder(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String orderId = q.get("orderId");
        String restaurantId = q.get("restaurantId");
        DocumentSnapshot d = empty(orderId) ? null : fs().collection("Order").document(orderId).get().getResult();
        String message = null;
        if (d == null || !d.exists()) {
            message = "Order not found";
        } else if (empty(restaurantId) || !restaurantId.equals(str(d.get("storeId")))) {
            message = "This order does not belong to this store";
        } else if (!"shipping".equals(str(d.get("level"))) || !"0".equals(str(d.get("status")))) {
            message = "This order can no longer be canceled";
        }
        if (message == null) {
            WriteBatch batch = fs().batch();
            Map<String, Object> up = new HashMap<>();
            up.put("level", "canceled");
            up.put("canceler", restaurantId);
            up.put("cancelTime", new Date());
            batch.update(fs().collection("Order").document(orderId), up);
            String driverId = str(d.get("driverId"));
            if (!empty(driverId)) {
                DocumentReference driverOrders = fs().collection("Driver_Order").document(driverId);
                Map<String, Object> orders = driverOrders.get().getResult().getData();
                if (orders != null && orders.remove(orderId) != null) {
                    if (orders.isEmpty()) batch.delete(driverOrders);
                    else batch.set(driverOrders, orders);
                }
            }
            message = commit(batch);
            if (message == null) {
                LocalServers.sendJson(ex, 200, new JSONObject().put("isSuccessful", true).put("message", "Order canceled"));
                return;
            }
        }
        LocalServers.sendJson(ex, 200, new JSONObject().put("isSuccessful", false).put("message", message));
    }

    /** orderSize (1 to 3) new orders copied from tdOrderId, waiting at the store, with its driver when sameDriver. */
    private static void addOrder(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String tdOrderId = q.get("tdOrderId");
        int size;
        try {
            size = Integer.parseInt(q.get("orderSize"));
        } catch (NumberFormatException e) {
            size = 0;
        }
        if (size < 1 || size > 3) {
            error(ex, "orderSize must be 1 to 3");
            return;
        }
        DocumentSnapshot d = empty(tdOrderId) ? null : fs().collection("Order").document(tdOrderId).get().getResult();
        if (d == null || !d.exists()) {
            error(ex, "Order not found");
            return;
        }
        Map<String, Object> source = d.getData();
        String userId = q.get("apiUserId");
        if (!empty(userId) && !userId.equals(str(source.get("storeId")))) {
            error(ex, "This order does not belong to this store");
            return;
        }
        String driverId = "true".equals(q.get("sameDriver")) && !empty(str(source.get("driverId"))) ? str(source.get("driverId")) : "";

        WriteBatch batch = fs().batch();
        Set<Integer> drawn = new HashSet<>();
        JSONArray ids = new JSONArray();
        JSONArray numIds = new JSONArray();
        Map<String, Object> driverOrders = new HashMap<>();
        for (int i = 0; i < size; i++) {
            DocumentReference ref = fs().collection("Order").document();
            Map<String, Object> copy = new LinkedHashMap<>(source);
            String numId = reserveNumericId(ref.getId(), batch, drawn);
            copy.put("orderId", ref.getId());
            copy.put("numericOrderId", numId);
            copy.put("parentOrderId", tdOrderId);
            copy.put("driverId", driverId);
            copy.put("level", "shipping");
            copy.put("status", "0");
            copy.put("startTime", new Date());
            copy.put("watched", false);
            for (String k : new String[]{"pickTime", "endTime", "cancelTime", "canceler", "task", "billImage", "billNumber", "billList"}) {
                copy.put(k, null);
            }
            copy.remove("cancel_reason");
            batch.set(ref, copy);
            if (!driverId.isEmpty()) driverOrders.put(ref.getId(), "0");
            ids.put(ref.getId());
            numIds.put(numId);
        }
        if (!driverOrders.isEmpty()) {
            batch.set(fs().collection("Driver_Order").document(driverId), driverOrders, SetOptions.merge());
        }
        String failure = commit(batch);
        if (failure != null) {
            error(ex, failure);
            return;
        }
        LocalServers.sendJson(ex, 200, new JSONObject()
                .put("result", size + " order(s) added")
                .put("tdOrdersIds", ids)
                .put("tdOrdersNumIds", numIds));
    }

    /**
     * Sets an OfferatOrders document's status (and its level, when the document has one) and prepareDuration;
     * preparing needs a positive number of minutes.
     */
    private static void updateOfOrderStatus(HttpExchange ex, Map<String, String> q) throws IOException {
        String orderId = q.get("orderId");
        String status = q.get("status");
        if (empty(orderId) || empty(status)) {
            LocalServers.send(ex, 400, "text/plain", "Missing orderId or status");
            return;
        }
        if ("preparing".equals(status) && !positive(q.get("prepareDuration"))) {
            LocalServers.send(ex, 400, "text/plain", "prepareDuration must be a positive number of minutes");
            return;
        }
        DocumentReference ref = fs().collection("OfferatOrders").document(orderId);
        DocumentSnapshot d = ref.get().getResult();
        if (!d.exists()) {
            LocalServers.send(ex, 404, "text/plain", "Order not found");
            return;
        }
        Map<String, Object> up = new HashMap<>();
        up.put("status", status);
        if (d.contains("level")) up.put("level", status);
        if (q.containsKey("prepareDuration")) up.put("prepareDuration", q.get("prepareDuration"));
        Task<Void> t = ref.update(up);
        if (!t.isSuccessful()) {
            LocalServers.send(ex, 500, "text/plain", String.valueOf(t.getException().getMessage()));
            return;
        }
        LocalServers.send(ex, 200, "text/plain", "Order status updated to " + status);
    }
}
