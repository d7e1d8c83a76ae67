package com.fensavik.app.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one preferences file. Missing text reads as "", missing numbers as 0.
 */
public class PreferenceHelper {

    private static final String PREFERENCES_NAME = "lusa";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String GetString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void SetString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int GetInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void SetInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static long GetLong(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public static void SetLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void SetDouble(Context context, String key, double value) {
        preferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static void ClearAll(Context context) {
        preferences(context).edit().clear().apply();
    }

    /**
     * The epoch seconds stored under key. When none is stored, now in seconds is stored there and
     * returned, so the next segment counts from this moment.
     */
    public static long GetLastTimeStamp(Context context, String key) {
        long stamp = GetLong(context, key);
        if (stamp == 0) {
            stamp = System.currentTimeMillis() / 1000;
            SetLong(context, key, stamp);
        }
        return stamp;
    }
}
