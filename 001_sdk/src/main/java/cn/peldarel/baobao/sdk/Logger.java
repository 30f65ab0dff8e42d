/*
 * Routes every SDK log line through android.util.Log under one shared tag and prefixes each
 * message with the caller's tag and method, so logInfo("A", "m", "x") writes "A.m: x" at info
 * level.
 */
package cn.peldarel.baobao.sdk;

import android.util.Log;

public class Logger {

    private static final String TAG = "BBSdk";

    public static void error(String tag, String method, String text) {
        Log.e(TAG, tag + "." + method + ": " + text);
    }

    public static void logDebug(String tag, String method, String text) {
        Log.d(TAG, tag + "." + method + ": " + text);
    }

    public static void logInfo(String tag, String method, String text) {
        Log.i(TAG, tag + "." + method + ": " + text);
    }

    public static void logError(Class<?> clazz, String method, Throwable e) {
        // The class name takes the place of the string tag, and the throwable is handed to Log so
        // its stack trace is printed.
        Log.e(TAG, clazz.getName() + "." + method, e);
    }
}
