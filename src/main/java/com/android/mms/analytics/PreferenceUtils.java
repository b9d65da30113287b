/*
 * Typed static get/set helpers over named SharedPreferences files. Each call opens the file from
 * the context held in AnalyticsCounters.mContext, so every method throws NullPointerException
 * until an AnalyticsCounters instance exists. Setters commit synchronously, so a read right after
 * a write sees the new value. Getters return the given default when the key is absent.
 */
package com.android.mms.analytics;

import android.content.SharedPreferences;

public class PreferenceUtils {

    public static void setInt(String prefName, String key, int value) {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit blocks until the write is stored and returns whether it succeeded; that result is
        // discarded.
        editor.commit();
    }

    public static void setLong(String prefName, String key, long value) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }


    /**
     * Returns preValue when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt2(String prefName, String key, int preValue) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        return prefs.getInt(key, preValue);
    }

    public static long getLong2(String prefName, String key, long preValue) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        return prefs.getLong(key, preValue);
    }

    public static void setString(String prefName, String key, String value) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setBoolean(String prefName, String key, boolean value) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getString2(String prefName, String key, String preValue) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        return prefs.getString(key, preValue);
    }

    public static boolean getBoolean2(String prefName, String key, boolean preValue) {
        SharedPreferences prefs = AnalyticsCounters.mContext.getSharedPreferences(prefName, 0);
        return prefs.getBoolean(key, preValue);
    }
}
