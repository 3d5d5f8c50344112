package com.co.garridor.sdk.util;

import android.util.Log;

/**
 * Log of the storage and device helpers.
 */
class SdkLog {

    private static final String TAG = "GarriDor";

    static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    static void printException(Throwable error) {
        Log.w(TAG, String.valueOf(error), error);
    }
}
