/*
 * Wraps the default SharedPreferences in typed getters and putters; lists are stored as JSON text
 * through one Gson instance, and writes use apply(), which updates memory at once and disk later.
 */
package com.velrilix.musicagospel.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's settings store: the default SharedPreferences, with lists kept as JSON.
 */
public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * The list stored under key, each item read as mClass; an empty list when none is stored.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        // A missing key falls back to "[]", which parses to an empty list; TypeToken builds
        // ArrayList of mClass at run time because generics are erased, so Gson makes items of
        // mClass rather than maps.
        ArrayList<T> list = gson.fromJson(preferences.getString(key, "[]"),
                TypeToken.getParameterized(ArrayList.class, mClass).getType());
        // Gson returns null for stored JSON null or empty text, hence the fallback.
        return list != null ? list : new ArrayList<T>();
    }

    public void putListObject(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }
}
