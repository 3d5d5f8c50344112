/*
 * Writes a message to the Android log only while DEBUG is true. The tag is the calling code's
 * class and method, and the text is prefixed with that caller's line number. Both are read from a
 * stack trace built at the moment of logging.
 */
package com.ellelia.elena.anisearch.util;

import android.util.Log;

public class LogUtil {
    public static boolean DEBUG = true;
    public static final int V = 0;
    public static final int D = 1;
    public static final int I = 2;
    public static final int W = 3;
    public static final int E = 4;

    public static void logWithLevel(int level) {
        logMessage(level, null);
    }

    public static void e() {
        logWithLevel(E);
    }

    public static void logMessage(int level, String msg)
    {
        if (DEBUG) {
            // The frames are logger, then logMessage, then the caller, so index 2 is whoever
            // called logMessage. A null message means the call came through logWithLevel, one
            // frame deeper, so index 3 is used instead.
            int stackIndexLevel = 2;
            if (msg == null) {
                msg = "";
                stackIndexLevel = 3;
            }
            String caller = new String();
            String message = new String();

            StackTraceElement log = logger(stackIndexLevel);

            if (log != null) {
                caller = log.getClassName() + ":" + log.getMethodName();
                message = "(" + log.getLineNumber() + "LINE) " + msg;
            }
            // Any level outside V (0) to E (4) matches no case and logs nothing.
            switch (level) {
                case V:
                    Log.v(caller, message);
                    break;
                case D:
                    Log.d(caller, message);
                    break;
                case I:
                    Log.i(caller, message);
                    break;
                case W:
                    Log.w(caller, message);
                    break;
                case E:
                    Log.e(caller, message);
                    break;
            }
        }

    }

    private static StackTraceElement logger(int level) {
        StackTraceElement [] element = new Exception().getStackTrace();
        return element[level];
    }
}
