/*
 * A menu category model that maps to documents under Menu/{restaurantId}/categories and orders
 * itself by its sort number. The nested Database helpers run asynchronous reads through Mtd.fs().
 * They turn each document into a Category, copy the document id into id, and hand a list to a
 * CategoryListener. When the read fails, or the Mtd check rejects the result, the listener still
 * gets called, with an empty list. new_DB builds the field map for writing a category, and the key
 * constants keep the written names in step with the fields.
 */
package com.braretor.store.fbmodel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category implements Comparable<Category> {

    public static final String name_KEY = "name";
    public static final String sort_KEY = "sort";

    public Localizable name;
    public int sort;
    public String id, restaurantId;

    public Category() {

    }

    public Category(Localizable name, int sort, String id, String restaurantId) {
        this.name = name;
        this.sort = sort;
        this.id = id;
        this.restaurantId = restaurantId;
    }

    public Localizable getName() {
        return name;
    }

    public void setName(Localizable name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * Orders categories ascending by sort, and equal sort values compare as 0. For example, sort 2
     * against sort 5 gives -1, which places the first category earlier.
     */
    @Override
    public int compareTo(Category category) {

        if (this.sort > category.sort) {
            return 1;
        }
        if (this.sort < category.sort) {
            return -1;
        }
        return 0;

    }

    /**
     * Puts only name and sort into the map, under the key constants. id and restaurantId are not
     * written, and the readers below take id from the document id instead.
     */
    public static Map<String, Object> new_DB(Localizable name, int sort) {
        Map<String, Object> map = new HashMap<>();
        map.put(name_KEY, name);
        map.put(sort_KEY, sort);
        return map;
    }


    public static class Database {

        private static final String TAG = "Category_Database";

        /**
         * Fetches every document in the restaurant's categories subcollection in one read. The
         * list is created before the request so the success and failure callbacks share it. On
         * failure it is still empty and the listener is called anyway, so callers get one callback
         * either way and cannot tell a failure from an empty menu.
         */
        public static void getRestaurantCategories(String restaurantId, CategoryListener listener) {

            List<Category> categories = new ArrayList<>();

            Mtd.fs().collection("Menu").document(restaurantId).collection("categories").get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapshots) {
                            if (Mtd.isQuery(snapshots)) {
                                for (DocumentSnapshot document : snapshots.getDocuments()) {
                                    // Deserializes each document into a Category. new_DB never
                                    // writes an id, so the id is copied from the document itself.
                                    // restaurantId is not filled in from the argument here.
                                    Category category = document.toObject(Category.class);
                                    category.setId(document.getId());
                                    categories.add(category);
                                }
                            }
                            listener.onListener(categories);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    listener.onListener(categories);
                }
            });
        }

        /**
         * Reads one category document and reports it as a list of zero or one items, so callers
         * can use the same CategoryListener as the list query.
         */
        public static void getSingle(String restaurantId, String categoryId, Category.CategoryListener listener) {
            List<Category> categories = new ArrayList<>();
            DocumentReference ref = Mtd.fs().collection("Menu")
                    .document(restaurantId)
                    .collection("categories")
                    .document(categoryId);
            ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    // Continues only when the task succeeded and Mtd.isDoc accepts the snapshot;
                    // otherwise the empty list is delivered.
                    if (task.isSuccessful() && Mtd.isDoc(task.getResult())) {
                        Category category = task.getResult().toObject(Category.class);
                        // toObject returns null for a document that does not exist, so this check
                        // comes before setting the id.
                        if (category != null) {
                            category.setId(task.getResult().getId());
                            categories.add(category);
                        }
                    }
                    listener.onListener(categories);
                }
            });

        }

    }

    /**
     * Callback that receives the loaded categories. The helpers here pass an empty list rather
     * than null when nothing was read.
     */
    public interface CategoryListener {
        void onListener(List<Category> categories);
    }


}
