/*
 * Provides a static logging facade with overloads that take a message, an optional tag and an
 * optional Throwable. Util sends its diagnostics here, so these bodies alone decide whether
 * anything is written.
 */
package com.belneza.mylibrary.utils;

// Logging is disabled: every method is a no-op.
public class Log {

    private static final String TAG = Constants.TAG;
    private static final boolean DEBUG = Constants.RELEASE;


    public static void d(String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void e(String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String message, Throwable e) {
    }

    public static void e(String tag, String message, Throwable e) {
    }

    public static void wtf(String message) {
    }

}
