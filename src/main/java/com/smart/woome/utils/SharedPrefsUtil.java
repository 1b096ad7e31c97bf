/*
 * Reads and writes the app's settings in one private preferences file. Each call opens that file
 * by name, and every write is applied at once without waiting for disk. The getters return the
 * caller's default when a key is absent. getLongValue accepts whatever type a key was stored as,
 * so one key can be written as a string or a number.
 */
package com.smart.woome.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPrefsUtil {

    private static final String NAME = "woome";

    /**
     * MODE_PRIVATE keeps the file readable by this app alone, and every helper goes through here
     * so all keys share the one file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getValue(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static int getValue(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    /**
     * Reads a number stored as long, int or numeric string. Logout stores role_id as "", which
     * gives def, as does a missing key.
     */
    public static long getLongValue(Context context, String key, long def) {
        // getAll() is read instead of getLong, because getLong throws ClassCastException when the
        // key holds another type.
        Object value = prefs(context).getAll().get(key);
        // An int stored as 5 comes back as 5L.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // A string such as "42" gives 42; text that is not a number falls to def.
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static boolean getBooleanValue(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }
}
