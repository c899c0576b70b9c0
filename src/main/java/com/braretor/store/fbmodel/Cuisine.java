/*
 * A cuisine model read from the top-level Cuisine collection. It holds a two-language name, an id
 * taken from the document id, a checked flag and a loosely typed date. Database.getSingle loads
 * one document asynchronously and reports it through Listener as a list of zero or one cuisines.
 * newNode builds the map for writing a new cuisine, with only its name.
 */
package com.braretor.store.fbmodel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.Exclude;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.TimeHP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cuisine {
    public Localizable name;
    public String id;
    public Boolean checked;
    public Object date;


    public Cuisine() {

    }

    public Cuisine(Localizable name, String id, Boolean checked, Object date) {
        this.name = name;
        this.id = id;
        this.checked = checked;
        this.date = date;
    }

    public Localizable getName() {
        return name;
    }

    public void setName(Localizable name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /**
     * date is kept as an Object, so this cast only succeeds when date holds a Long. A null or any
     * other type throws inside the try, and the method then returns 0.
     */
    @Exclude
    public long getDate() {
        try {
            return (long) date;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Takes no argument and replaces date with TimeHP.timeStamp(). getDate reads that value back
     * only if it is a Long.
     */
    public void setDate() {
        date = TimeHP.timeStamp();
    }

    /**
     * Puts only name into the map, built from the ar and en arguments in that order. id, checked
     * and date are left out of the write.
     */
    public static Map<String, Object> newNode(String ar, String en) {
        Map<String, Object> node = new HashMap<>();
        node.put("name", new Localizable(ar, en));
        return node;
    }


    public static class Database {
        public static void getSingle(String cuisineId, Listener listener) {
            List<Cuisine> cuisines = new ArrayList<>();
            DocumentReference ref = Mtd.fs().collection("Cuisine").document(cuisineId);
            ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    // A failed task, a snapshot that Mtd.isDoc rejects, or a null from toObject
                    // all leave the list empty. The listener is still called once when the task
                    // completes.
                    if (task.isSuccessful() && Mtd.isDoc(task.getResult())) {
                        Cuisine cuisine = task.getResult().toObject(Cuisine.class);
                        if (cuisine != null) {
                            cuisine.setId(task.getResult().getId());
                            cuisines.add(cuisine);
                        }
                    }
                    listener.onListener(cuisines);
                }
            });
        }
    }

    public interface Listener {
        void onListener(List<Cuisine> cuisines);
    }

}
