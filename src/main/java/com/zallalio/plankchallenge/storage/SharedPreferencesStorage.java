/*
 * Static wrapper around the app's default SharedPreferences: the constants name the stored
 * entries, each getter reads one key and supplies a default chosen per key when it is absent, and
 * each setter writes one value and commits it. No state is kept in the class itself; every call
 * fetches the default preferences from the Context it is given, so any Context of the app reads
 * the same values.
 */
package com.zallalio.plankchallenge.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallalio.plankchallenge.R;

public class SharedPreferencesStorage {
    public static final String EVERYDAY_REMINDER = "EVERYDAY_REMINDER";
    public static final String EVERYDAY_TEXT = "EVERYDAY_TEXT";
    public static final String EVERYDAY_TIME = "EVERYDAY_TIME";
    public static final String LAZY_TIME = "LAZY_TIME";
    public static final String LAZY_REMINDER = "LAZY_REMINDER";
    public static final String LAZY_TEXT = "LAZY_TEXT";
    /**
     * Unlike the string keys around them, these are int constants and none of the methods below
     * reads them.
     */
    public static final int REMINDER_PENDING_INTENT_ID = 10;
    public static final int LAZY_PENDING_INTENT_ID = 11;
    public static final String LAST_WORKOUT_DAY = "LAST_WORKOUT_DAY";
    public static final String GENDER = "GENDER";
    public static final String IS_RATE = "IS_RATE";
    public static final String RATE_COUNT = "RATE_COUNT";
    public static final String RECEIVED_PUSH_APP_DATA = "RECEIVED_PUSH_APP_DATA";
    public static final String NEW_APP_DATA = "NEW_APP_DATA";

    /**
     * Returns the stored string, or a default picked by key when nothing is stored: "08:00" for
     * EVERYDAY_TIME, "20:00" for LAZY_TIME, localized resource text for the two text keys, and an
     * empty string for any other key. For example, on a fresh install getStringValue(ctx,
     * LAZY_TIME) returns "20:00". The key must not be null because key.equals is called on it.
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (key.equals(EVERYDAY_TIME)) {
            return preferences.getString(key, "08:00");
        } else if (key.equals(LAZY_TIME)) {
            return preferences.getString(key, "20:00");
        } else if (key.equals(EVERYDAY_TEXT)) {
            return preferences.getString(key, context.getString(R.string.everyday_default_text));
        } else if (key.equals(LAZY_TEXT)) {
            return preferences.getString(key, context.getString(R.string.lazy_default_text));
        } else {
            return preferences.getString(key, "");
        }
    }

    /**
     * LAZY_REMINDER counts as on until it is explicitly stored as false; every other boolean key
     * reads false when absent.
     */
    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (key.equals(LAZY_REMINDER)) {
            return preferences.getBoolean(key, true);
        } else {
            return preferences.getBoolean(key, false);
        }
    }

    /**
     * Any int key that was never stored reads as 0.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, 0);
    }

    public static void setStringValue(Context context, String key, String value) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the value is stored,
        // so a getter called right after sees the new value.
        preferences.commit();
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(key, value);
        preferences.commit();
    }

    public static void setIntValue(Context context, String key, int value) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putInt(key, value);
        preferences.commit();
    }
}
