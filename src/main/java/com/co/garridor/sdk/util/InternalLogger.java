/*
 * Writes the library's messages to the Android log at debug, info, warning or error level under
 * one fixed tag. String.valueOf turns a null message into the text "null" instead of passing null
 * to Log.
 */
package com.co.garridor.sdk.util;

import android.util.Log;

/**
 * The library's log, written to android.util.Log under the tag "GarriDor".
 */
public class InternalLogger {

    private static final String TAG = "GarriDor";

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logWarning(Throwable error) {
        Log.w(TAG, String.valueOf(error), error);
    }

    public static void logError(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
