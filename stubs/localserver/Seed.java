// Sample data of the stand-in back end: loads stubs/seed/*.json (folder from System property "stubs.seed") into the database stand-ins.
package localserver;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Seed {

    private Seed() {
    }

    /** rtdb.json is the whole Realtime Database tree. */
    public static void rtdb() {
        Object tree = read("rtdb.json");
        if (tree != null) FirebaseDatabase.getInstance().getReference().setValue(tree);
    }

    /** firestore.json maps each document path ("collection/id", also nested) to its fields. */
    @SuppressWarnings("unchecked")
    public static void firestore() {
        Object docs = read("firestore.json");
        if (docs == null) return;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) docs).entrySet()) {
            String path = e.getKey();
            int cut = path.lastIndexOf('/');
            FirebaseFirestore.getInstance().collection(path.substring(0, cut)).document(path.substring(cut + 1)).set(e.getValue());
        }
    }

    private static Object read(String name) {
        String dir = System.getProperty("stubs.seed");
        if (dir == null) return null;
        try {
            File file = new File(dir, name);
            return file.exists() ? plain(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) : null;
        } catch (Exception e) {
            throw new IllegalStateException("bad seed " + name, e);
        }
    }

    private static Object plain(Object v) throws Exception {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, plain(((JSONObject) v).get(k)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(plain(((JSONArray) v).get(i)));
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
