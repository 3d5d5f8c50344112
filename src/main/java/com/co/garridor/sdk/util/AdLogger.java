package com.co.garridor.sdk.util;

import android.util.Log;

/**
 * Log of the eligibility, ad id and image cache code.
 */
class AdLogger {

    private static final String TAG = "GarriDor";

    static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    static void logException(Exception error) {
        Log.w(TAG, String.valueOf(error), error);
    }
}
