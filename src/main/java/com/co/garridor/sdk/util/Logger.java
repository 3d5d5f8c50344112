package com.co.garridor.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * Log of the host-facing classes and the service; init tags it with the host package.
 */
public class Logger {

    /**
     * Until init runs, the tag is plain "GarriDor". After init it becomes, for example,
     * "GarriDor:" followed by the host package name.
     */
    private static String tag = "GarriDor";

    public static void init(Context context) {
        tag = "GarriDor:" + context.getPackageName();
    }

    public static void log(String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(Exception error) {
        Log.e(tag, String.valueOf(error), error);
    }
}
