/*
 * Groups meals under one restaurant category and orders both levels. Categories compare by their
 * integer position. getSortedMeals turns the meals map into a list sorted by each meal's sort
 * value, writing each map key into its Food as the id along the way. listMeal is held separately
 * and neither ordering reads it.
 */
package com.braretor.store.fbmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestaurantCategory implements Comparable<RestaurantCategory> {

    public String categoryId;
    public String restaurantId;
    public List<Food> listMeal;
    public int position;
    public Map<String, Food> meals;

    public RestaurantCategory() {

    }

    public RestaurantCategory(String categoryId, String restaurantId,
                              List<Food> listMeal, int position, Map<String, Food> meals) {
        this.categoryId = categoryId;
        this.restaurantId = restaurantId;
        this.listMeal = listMeal;
        this.position = position;
        this.meals = meals;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public List<Food> getListMeal() {
        return listMeal;
    }

    public void setListMeal(List<Food> listMeal) {
        this.listMeal = listMeal;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Map<String, Food> getMeals() {
        return meals;
    }

    public void setMeals(Map<String, Food> meals) {
        this.meals = meals;
    }

    /**
     * Ascending by position: positions 2 and 5 give -1, so a sorted category list puts position 2
     * first. Using comparisons instead of subtraction means extreme values cannot overflow.
     */
    @Override
    public int compareTo(RestaurantCategory other) {
        if (position > other.position) {
            return 1;
        } else if (position < other.position) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Requires meals to be non-null, or getMeals().entrySet() throws. Each Food in the map is
     * changed in place when its id is set to its key. The returned list is new, but it holds the
     * same Food objects as the map.
     */
    public List<Food> getSortedMeals() {
        List<Food> mealsList = new ArrayList<>();
        Set<Map.Entry<String, Food>> setOfMealAsFood = getMeals().entrySet();
        // Get a iterator
        Iterator mealsMapIterator = setOfMealAsFood.iterator();
        while (mealsMapIterator.hasNext()) {
            Map.Entry<String, Food> mealEntry = (Map.Entry<String, Food>) mealsMapIterator.next();
            Food meal = mealEntry.getValue();
            meal.setId(mealEntry.getKey());
            mealsList.add(meal);
        }

        // Ascending by getSort(), compared as Long values. Collections.sort is stable, so sort
        // values 3, 1, 1 give the two 1s first in map iteration order, then 3.
        Collections.sort(mealsList, new Comparator<Food>() {
            @Override
            public int compare(Food meal1, Food meal2) {
                return Long.valueOf(meal1.getSort()).compareTo(Long.valueOf(meal2.getSort()));
            }
        });
        return mealsList;
    }
}
