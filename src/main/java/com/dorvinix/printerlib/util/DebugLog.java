/*
 * Wraps android.util.Log with a build-time switch and a tag prefix; all three methods build their
 * tag through tag().
 */
package com.dorvinix.printerlib.util;

import android.util.Log;

import com.dorvinix.printerlib.BuildConfig;

/** Library log, written only when BuildConfig.DEBUG_ENABLED is on. */
public class DebugLog {
    private static String tag(String tag) {
        // An empty DEFAULT_TAG keeps the caller's tag; otherwise a prefix X and a tag Y give X-Y.
        return BuildConfig.DEFAULT_TAG.isEmpty() ? tag : BuildConfig.DEFAULT_TAG + "-" + tag;
    }

    public static void debug(String tag, String msg) {
        if (BuildConfig.DEBUG_ENABLED) Log.d(tag(tag), msg);
    }

    public static void info(String tag, String msg) {
        if (BuildConfig.DEBUG_ENABLED) Log.i(tag(tag), msg);
    }

    public static void log(String tag, String msg) {
        if (BuildConfig.DEBUG_ENABLED) Log.v(tag(tag), msg);
    }
}
