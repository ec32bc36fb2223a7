/*
 * Reads and writes typed values by key in one preferences file. Each call fetches the
 * SharedPreferences from the given Context, and each write ends with apply(), which updates memory
 * at once and writes to disk in the background.
 */
package com.dornenex.binoculars.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private SharedPreferences file.
 */
public class UserDefaults {

    /**
     * All callers share this one file, so keys such as "currentCameraId" must be unique across the
     * whole app.
     */
    private static final String PREFS_NAME = "Binoculars";

    /**
     * Private so the class is only used through its static methods.
     */
    private UserDefaults(){}

    /**
     * A null value writes nothing, so any stored value stays in place; removeKey is the way to
     * clear a key.
     */
    public static void putString(Context con,String key, String value) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (value != null) {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static void removeKey(Context con,String key) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns defaultVal when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a different type.
     */
    public static String getString(Context con,String key, String defaultVal) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultVal);
    }

    public static void putBoolean(Context con,String key, boolean value) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context con ,String key, boolean defaultVal) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultVal);
    }

    /**
     * CameraLoader stores camera ids and exposure values through this method.
     */
    public static void putInt(Context con, String key, int value) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns defaultVal when the key is absent, such as on first launch.
     */
    public static int getInt(Context con ,String key, int defaultVal) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultVal);
    }

    /**
     * Same apply() pattern as putInt, storing a long.
     */
    public static void putLong(Context con,String key, long value) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context con ,String key, long defaultVal) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultVal);
    }

    /**
     * Float values use the same apply() pattern.
     */
    public static void putFloat(Context con,String key, float value) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Returns defaultVal when the key is missing.
     */
    public static float getFloat(Context con ,String key, float defaultVal) {
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultVal);
    }

}
