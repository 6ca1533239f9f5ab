/*
 * One shared instance wraps the application's default preferences, found through BaseApplication,
 * so it works only after that application's onCreate has run.
 */
package com.belneza.mylibrary.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belneza.mylibrary.BaseApplication;

/**
 * Reads and writes the application's default shared preferences.
 */
public class PreferenceUtil {

    private static final PreferenceUtil sInstance = new PreferenceUtil();

    public static PreferenceUtil getInstance() {
        return sInstance;
    }

    /**
     * Looked up on each call rather than cached.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public String getStringValue(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        // commit writes to disk before it returns, so these setters block the calling thread. Its
        // success result is dropped.
        getPreferences().edit().putString(key, value).commit();
    }

    public void setLongValue(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }
}
