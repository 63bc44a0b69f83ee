/*
 * Sends SDK messages to the Android log under one shared tag, with one method for each level:
 * verbose, info, debug, warn and error.
 */
package com.welrilio.sdk.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class Logger {
    private static final String TAG = "welrilio";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
