/*
 * Wraps one private SharedPreferences file behind a lazily created, process-wide singleton. The
 * typed save methods write through apply(), so a change is visible in memory at once and reaches
 * disk in the background. The getters return the caller's default when a key is absent. Lists are
 * stored as Gson JSON strings and read back with a Type that the caller supplies.
 */
package com.braretor.store.data.shareprefrence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefManager {

    public static final String CANCELLATION_KEY = "cancellation_reasons";

    private final String SETTING_PREF_NAME = "share_pref";
    private static SharedPrefManager instance;
    private final SharedPreferences settingsSharedPref;

    private SharedPrefManager(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        this.settingsSharedPref = context.getApplicationContext()
                .getSharedPreferences(SETTING_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot both see null and build separate instances.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null) instance = new SharedPrefManager(context);
        return instance;
    }


    public void saveString(String key, String value) {
        settingsSharedPref.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        settingsSharedPref.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        settingsSharedPref.edit().putBoolean(key, value).apply();
    }

    public void saveFloat(String key, float value) {
        settingsSharedPref.edit().putFloat(key, value).apply();
    }

    public void saveLong(String key, long value) {
        settingsSharedPref.edit().putLong(key, value).apply();
    }

    public <T> void saveList(String key, List<T> list) {
        // A null key or list is ignored silently, leaving any earlier value under that key in
        // place.
        if (key == null || list == null) {
            return;
        }
        String json = new Gson().toJson(list);
        settingsSharedPref.edit().putString(key, json).apply();
    }

    /**
     * Returns a new empty ArrayList when the key is missing or the stored JSON fails to parse. The
     * Type must describe the whole list, for example a TypeToken of List<Foo>, because Gson cannot
     * recover T from the erased generic.
     */
    public <T> List<T> getList(String key, Type type) {
        String json = settingsSharedPref.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }

    public String getString(String key, String defaultValue) {
        return settingsSharedPref.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return settingsSharedPref.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settingsSharedPref.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return settingsSharedPref.getFloat(key, defaultValue);
    }

    public Long getLong(String key, long defaultValue) {
        return settingsSharedPref.getLong(key, defaultValue);
    }

    public void remove(String key) {
        settingsSharedPref.edit().remove(key).apply();
    }

    /**
     * Removes every key in this file, including any list saved under CANCELLATION_KEY.
     */
    public void clear() {
        settingsSharedPref.edit().clear().apply();
    }
}
