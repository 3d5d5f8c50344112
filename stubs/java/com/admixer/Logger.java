// Stand-in for the AdMixer SDK class com.admixer.Logger (outside code): writes to android.util.Log.
package com.admixer;

import android.util.Log;

public class Logger {

    public enum LogLevel { Debug }

    public static void writeLog(LogLevel level, String message) {
        Log.d("AdMixer", String.valueOf(message));
    }
}
