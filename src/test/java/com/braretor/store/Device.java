package com.braretor.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device for tests and the start: runs the main looper and follows the activities the app starts;
 * also the reads and writes of the database stand-ins that the tests share.
 */
public final class Device {

    private Device() {
    }

    /** Runs the main looper for about ms milliseconds of wall time, so network replies and posts arrive. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        run(50);
        return a;
    }

    /** Runs the device until the condition holds or ms pass; whether it holds. */
    static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            run(20);
        }
        return true;
    }

    /** The main looper's clock moves on by d (delayed posts and timers fall due), then the device runs for settleMs. */
    static void pass(Duration d, long settleMs) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        run(settleMs);
    }

    /** The next activity that the app asked to start, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts each activity that the app has asked for, in turn, and returns the last one on screen. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current, long ms) {
        run(ms);
        Intent next;
        while ((next = started()) != null) {
            if (next.getComponent() == null) continue;
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = start(c, next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            run(ms);
        }
        return current;
    }

    /** The texts of the shown TextViews of the activity, one a line. */
    public static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under v (a dialog's window, say), one a line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        texts(v, b);
        return b.toString();
    }

    /** A map of the keys and values given in turn, in that order: a document or a node to store. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The first shown TextView under root whose text is text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static DatabaseReference db(String path) {
        return db().child(path);
    }

    /** The value at the database path, or null. */
    static Object value(String path) {
        return db(path).get().getResult().getValue();
    }

    static FirebaseFirestore fs() {
        return FirebaseFirestore.getInstance();
    }

    /** Writes the Firestore document at path ("col/doc" or "col/doc/sub/doc2"). */
    static void fs(String path, Map<String, Object> data) {
        int cut = path.lastIndexOf('/');
        fs().collection(path.substring(0, cut)).document(path.substring(cut + 1)).set(data);
    }

    /** The fields of the Firestore document at path, or null when it does not exist. */
    static Map<String, Object> doc(String path) {
        int cut = path.lastIndexOf('/');
        DocumentSnapshot s = fs().collection(path.substring(0, cut)).document(path.substring(cut + 1)).get().getResult();
        return s.exists() ? s.getData() : null;
    }

    /** The ids of the documents of the collection at path. */
    static List<String> ids(String path) {
        List<String> out = new ArrayList<>();
        for (DocumentSnapshot s : fs().collection(path).get().getResult().getDocuments()) out.add(s.getId());
        return out;
    }

    /** The fields of each document of the collection at path. */
    static List<Map<String, Object>> docs(String path) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DocumentSnapshot s : fs().collection(path).get().getResult().getDocuments()) out.add(s.getData());
        return out;
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    public static void png(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
