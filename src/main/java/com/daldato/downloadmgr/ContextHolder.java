/*
 * Keeps one static context for the download code; set stores the application context when the
 * given context has one, and get returns null until set has run.
 */
package com.daldato.downloadmgr;

import android.content.Context;

/**
 * Holds the application context the download manager works with.
 */
public class ContextHolder {

    private static Context context;

    /**
     * The context passed must not be null, since getApplicationContext is called on it.
     */
    public static void set(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context get() {
        return context;
    }
}
