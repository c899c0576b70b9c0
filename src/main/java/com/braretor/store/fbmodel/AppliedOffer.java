/*
 * Holds an offer's id, value, restaurant and app percent and payment figures, all as strings, plus
 * an optional localized name. A no-argument constructor and public getters and setters serve
 * reflection-based mappers. The JSONObject constructor fills the same fields straight from parsed
 * JSON.
 */
package com.braretor.store.fbmodel;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class AppliedOffer
{

    public String id;
    public String value;
    public String restaurantPercent;
    public String restaurantPayment;
    public String appPercent;
    public String appPayment;
    /**
     * Stays null when the JSON has no usable name object.
     */
    public @Nullable
    Localizable name;

    public AppliedOffer()
    {
    }

    public AppliedOffer(String id, String value, String restaurantPercent, String restaurantPayment, String appPercent, String appPayment, @Nullable Localizable name) {
        this.id = id;
        this.value = value;
        this.restaurantPercent = restaurantPercent;
        this.restaurantPayment = restaurantPayment;
        this.appPercent = appPercent;
        this.appPayment = appPayment;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRestaurantPercent() {
        return restaurantPercent;
    }

    public void setRestaurantPercent(String restaurantPercent) {
        this.restaurantPercent = restaurantPercent;
    }

    public String getRestaurantPayment() {
        return restaurantPayment;
    }

    public void setRestaurantPayment(String restaurantPayment) {
        this.restaurantPayment = restaurantPayment;
    }

    public String getAppPercent() {
        return appPercent;
    }

    public void setAppPercent(String appPercent) {
        this.appPercent = appPercent;
    }

    public String getAppPayment() {
        return appPayment;
    }

    public void setAppPayment(String appPayment) {
        this.appPayment = appPayment;
    }

    public @Nullable Localizable getName() {
        return name;
    }

    public void setName(@Nullable Localizable name) {
        this.name = name;
    }

    /**
     * Each key is read in its own try block, so a missing or malformed key leaves only that field
     * null while the rest are still read.
     */
    public AppliedOffer(JSONObject object)
    {
        try
        {
            // get(...).toString() turns any JSON type into text, so a numeric 5 becomes "5" and
            // 0.5 becomes "0.5"; an explicit JSONObject.NULL becomes the text "null".
            this.id = object.get("id").toString();
        }
        catch (Exception ignored)
        {

        }

        try
        {
            // getJSONObject throws when name is absent or is not an object, and any throw from the
            // Localizable constructor is swallowed as well; either way name stays null.
            this.name = new Localizable(object.getJSONObject("name"));
        }
        catch (Exception ignored)
        {

        }

        try
        {
            this.value = object.get("value").toString();
        }
        catch (Exception ignored)
        {

        }

        try
        {
            this.restaurantPercent = object.get("restaurantPercent").toString();
        }
        catch (Exception ignored)
        {

        }

        try
        {
            this.restaurantPayment = object.get("restaurantPayment").toString();
        }
        catch (Exception ignored)
        {

        }

        try
        {
            this.appPercent = object.get("appPercent").toString();
        }
        catch (Exception ignored)
        {

        }


        try
        {
            this.appPayment = object.get("appPayment").toString();
        }
        catch (Exception ignored)
        {

        }
    }

}
