// Stand-in for the maker's statistics service: events are kept in memory and logged, never sent.
package com.daldato.common.stat;

import android.content.Context;
import android.util.Log;

import com.daldato.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Records reported events; {@link #getEvents()} gives them back.
 */
public class StatAgent {
    private static final String TAG = "StatAgent";

    private static final List<String> sEvents = new ArrayList<String>();

    public static void init() {
        // events are kept from the first report on
    }

    /** Hands the context to {@link NetworkUtil}. */
    public static void init(Context context) {
        NetworkUtil.init(context);
    }

    /** A raw report, such as a JSON array of events. */
    public static void report(String data) {
        add(data);
    }

    /** key:value:count */
    public static void report(String key, String value, int count) {
        add(key + ":" + value + ":" + count);
    }

    /** key:count */
    public static void reportEvent(String key, int count) {
        add(key + ":" + count);
    }

    /** key:value:count */
    public static void reportEvent(String key, String value, int count) {
        add(key + ":" + value + ":" + count);
    }

    private static synchronized void add(String event) {
        sEvents.add(event);
        Log.d(TAG, event);
    }

    /** A copy of the events reported so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    public static synchronized void clear() {
        sEvents.clear();
    }
}
