/*
 * Reads and writes single values in one private SharedPreferences file per app, named by the
 * package name plus _prefs. The runtime type of the value or of the default picks the typed
 * accessor.
 */
package com.poly.book.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences tool
 */
public class Prefs {

    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_prefs";
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(
                getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Any other type, such as a Double, is stored as its toString text, so 1.5 becomes
            // "1.5", and must be read back with a String default. A null value throws here.
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The default must match the stored type, since SharedPreferences throws ClassCastException
     * otherwise.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(
                getPrefsName(context), Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or any other type, such as Double, returns null without reading.
        return null;
    }
}
