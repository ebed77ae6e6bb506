/*
 * Level filter over android.util.Log. LOGLEVEL holds the lowest priority that gets written, starts
 * at ERROR, and setLogLevel changes it by name.
 */
package org.apache.cordova;

import android.util.Log;

/**
 * Log to Android logging system, with a settable level.
 */
public class LOG {

    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    public static int LOGLEVEL = Log.ERROR;

    public static void setLogLevel(String logLevel) {
        // An unknown name leaves the level unchanged, yet the message below still reports that
        // name, for example TRACE(6) at the default level.
        if ("VERBOSE".equals(logLevel)) LOGLEVEL = VERBOSE;
        else if ("DEBUG".equals(logLevel)) LOGLEVEL = DEBUG;
        else if ("INFO".equals(logLevel)) LOGLEVEL = INFO;
        else if ("WARN".equals(logLevel)) LOGLEVEL = WARN;
        else if ("ERROR".equals(logLevel)) LOGLEVEL = ERROR;
        Log.i("CordovaLog", "Changing log level to " + logLevel + "(" + LOGLEVEL + ")");
    }

    public static void i(String tag, String s) {
        // The message is written only when INFO (4) is at or above LOGLEVEL, so nothing is written
        // at the default ERROR (6).
        if (INFO >= LOGLEVEL) Log.i(tag, s);
    }

    public static void i(String tag, String s, Object... args) {
        // String.format runs only after the level check passes.
        if (INFO >= LOGLEVEL) Log.i(tag, String.format(s, args));
    }
}
