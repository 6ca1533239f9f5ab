package com.belneza.locationtracker.utils;

/**
 * Writes to android.util.Log unless the build is a release.
 */
public class Log {

    public static void i(String tag, String message) {
        if (!Constants.RELEASE) {
            android.util.Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (!Constants.RELEASE) {
            android.util.Log.d(tag, message);
        }
    }
}
