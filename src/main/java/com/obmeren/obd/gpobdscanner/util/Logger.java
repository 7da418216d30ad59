/*
 * Forwards to android.util.Log at debug, info and error levels, with or without a throwable, so
 * the app's messages go through one place. Tags and messages are passed on unchanged.
 */
package com.obmeren.obd.gpobdscanner.util;

import android.util.Log;

/**
 * Writes the app's messages to the Android log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
