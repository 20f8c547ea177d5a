/*
 * Wraps the application's default SharedPreferences with typed get, put and remove calls. Each
 * user variant appends "_" and UserCache's current user id to the key, then calls the plain
 * method, so one logical key holds a separate value per user. Every write uses commit, which
 * blocks until the change is saved and returns whether it succeeded.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.BaseApplication;
import com.elrebex.base.user.UserCache;

public class PreferenceUtils {
    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static boolean containsUserKey(String key) {
        // E.g. key "guide_shown" with user id 42 becomes "guide_shown_42". The id is read at call
        // time, so after a user switch the earlier user's values are no longer reached. If
        // getUserId returns null, %s writes it as "null".
        return contains(String.format("%s_%s", key, UserCache.getInstance().getUserId()));
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A value stored under the key with another type makes the getter throw
        // ClassCastException; the default only covers a missing key.
        return getPreferences().getBoolean(key, defValue);
    }

    public static boolean getUserBoolean(String key, boolean defValue) {
        return getBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static long getUserLong(String key, long defValue) {
        return getLong2(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static String getUserString(String key, String defValue) {
        return getString(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        // commit writes before returning and reports success as the boolean result.
        return editor.commit();
    }

    public static boolean putUserBoolean(String key, boolean value) {
        return putBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putUserLong(String key, long value) {
        return putLong(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putUserString(String key, String value) {
        return putString(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Removes only the exact key given. User-scoped values need the suffixed key, since this
        // class has no user variant for removal.
        editor.remove(key);
        return editor.commit();
    }

    public static SharedPreferences getPreferences() {
        // Looked up on every call, so BaseApplication must exist before any method here runs.
        Context context = BaseApplication.getInstance();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Identical to getLong2.
     */
    public static long getLong(String key, long defValue) { return getLong2(key, defValue); }
}
