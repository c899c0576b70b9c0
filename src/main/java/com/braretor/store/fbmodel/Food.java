/*
 * A menu food item model stored under Menu/{restaurantId}/foods. It holds a two-language name and
 * description, price, image, category id, visibility and weight flags, choices and a sort number.
 * The nested Database helpers query the store through Mtd.fs() asynchronously and deliver results
 * to a FoodListener as a list. They can load one document by id, the foods of one category, or all
 * foods of a restaurant. Each helper fills id from the document id after deserializing, and the
 * list queries also set the restaurantId they were given. new_DB produces the map used to write a
 * food, keyed by the constants.
 */
package com.braretor.store.fbmodel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Food {

    /**
     * Field names used both by new_DB and by the category query below, so renaming a stored field
     * means changing its key here as well.
     */
    public static final String name_KEY = "name";
    public static final String desc_KEY = "desc";
    public static final String image_KEY = "image";
    public static final String price_KEY = "price";
    public static final String categoryId_KEY = "categoryId";
    public static final String visible_KEY = "visible";
    public static final String isWeight_KEY = "isWeight";
    public static final String choices_KEY = "choices";
    public static final String sort_KEY = "sort";

    public String id;
    public Localizable name, desc;
    /**
     * price is a string, so callers must parse it before doing any arithmetic.
     */
    public String price, image, categoryId;
    public boolean visible, isWeight;
    public List<Choice> choices;
    public int sort;
    public String restaurantId;

    public Food() {

    }

    /**
     * The argument order differs from the field declarations: image comes before price here. Both
     * are strings, so swapping them still compiles and goes unnoticed.
     */
    public Food(String id, Localizable name, Localizable desc, String image, String price, String categoryId, boolean visible, boolean isWeight, List<Choice> choices, int sort, String restaurantId) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.image = image;
        this.price = price;
        this.categoryId = categoryId;
        this.visible = visible;
        this.isWeight = isWeight;
        this.choices = choices;
        this.sort = sort;
        this.restaurantId = restaurantId;
    }

    /**
     * Builds the write map for the listed fields only. sort, id and restaurantId are not included,
     * so readers take id from the document and restaurantId from the query argument.
     */
    public static Map<String, Object> new_DB(Localizable name, Localizable desc, String image, String price, String categoryId, boolean visible, boolean isWeight, List<Choice> choices) {
        Map<String, Object> map = new HashMap<>();
        map.put(name_KEY, name);
        map.put(desc_KEY, desc);
        map.put(image_KEY, image);
        map.put(price_KEY, price);
        map.put(categoryId_KEY, categoryId);
        map.put(visible_KEY, visible);
        map.put(isWeight_KEY, isWeight);
        map.put(choices_KEY, choices);
        return map;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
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

    public Localizable getName() {
        return name;
    }

    public void setName(Localizable name) {
        this.name = name;
    }

    public Localizable getDesc() {
        return desc;
    }

    public void setDesc(Localizable desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The accessors for the isWeight field are isWeight() and setWeight(...), so code looking for
     * getIsWeight or setIsWeight will not find them.
     */
    public boolean isWeight() {
        return isWeight;
    }

    public void setWeight(boolean weight) {
        isWeight = weight;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }


    public static class Database {
        /**
         * Loads one food by id and reports a list of zero or one items. Unlike the list queries,
         * it does not set restaurantId on the result.
         */
        public static void getSingle(String restaurantId, String foodId, Food.FoodListener listener) {
            List<Food> food = new ArrayList<>();
            Mtd.fs().collection("Menu").document(restaurantId)
                    .collection("foods").document(foodId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            // A failed task, a snapshot that Mtd.isDoc rejects, or a null from
                            // toObject all end with the empty list, and the listener is called
                            // once in every case.
                            if (task.isSuccessful() && Mtd.isDoc(task.getResult())) {
                                Food foodSnap = task.getResult().toObject(Food.class);
                                if (foodSnap != null) {
                                    foodSnap.setId(task.getResult().getId());
                                    food.add(foodSnap);
                                }
                            }
                            listener.onListener(food);
                        }
                    });
        }

        /**
         * Queries only the foods whose categoryId field equals the given id, using the same key
         * constant that new_DB writes.
         */
        public static void getCategoryFoods(String restaurantId, String categoryId, Food.FoodListener listener) {
            Mtd.fs().collection("Menu").document(restaurantId).collection("foods")
                    .whereEqualTo(categoryId_KEY, categoryId).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            // The list is created inside the completion callback, so each
                            // completion gets its own list. Both a failure and an empty result
                            // produce an empty list.
                            List<Food> foods = new ArrayList<>();
                            if (task.isSuccessful() && Mtd.isQuery(task.getResult())) {
                                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                    Food food = snapshot.toObject(Food.class);
                                    if (food != null) {
                                        food.setId(snapshot.getId());
                                        // restaurantId is copied from the argument rather than
                                        // read from the document, because new_DB never stores it.
                                        food.setRestaurantId(restaurantId);
                                        foods.add(food);
                                    }
                                }
                            }
                            listener.onListener(foods);
                        }
                    });
        }


        /**
         * Loads every food of the restaurant in one read. The success and failure callbacks share
         * the list created before the request, so a failure reports that list while it is still
         * empty.
         */
        public static void getRestaurantFoods(String restaurantID, FoodListener listener) {

            List<Food> foods = new ArrayList<>();

            Mtd.fs().collection("Menu").document(restaurantID)
                    .collection("foods").get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapshots) {
                            if (Mtd.isQuery(snapshots)) {
                                for (DocumentSnapshot document : snapshots.getDocuments()) {
                                    Food food = document.toObject(Food.class);
                                    // id comes from the document and restaurantId from the
                                    // argument, the same way getCategoryFoods fills them for a
                                    // single category.
                                    food.setId(document.getId());
                                    food.setRestaurantId(restaurantID);
                                    foods.add(food);
                                }
                            }
                            listener.onListener(foods);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    listener.onListener(foods);
                }
            });
        }

    }

    /**
     * Receives the loaded foods. The helpers here pass an empty list instead of null when nothing
     * was read.
     */
    public interface FoodListener {
        void onListener(List<Food> foods);
    }
}
