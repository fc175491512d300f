// Stand-in for the maker's common debug logging utility.
package com.daldato.common.util;

import android.util.Log;

/**
 * Debug logging under one tag; debug output only while enabled.
 */
public class DebugLog {
    private static final String TAG = "DXWallpaper";

    /** Turns the debug output on. */
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void trace(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        error(msg);
    }
}
