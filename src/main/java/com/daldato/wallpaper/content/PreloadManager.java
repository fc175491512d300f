/*
 * Keeps one shared manager that registers a repeating preload alarm on creation and downloads the
 * home page on request. preload makes a fresh attempt counter and calls startPreload, which starts
 * a download unless one is running. The listener either saves success to the app preferences or
 * calls retryPreload, which queues a PreloadTask on the thread pool to call startPreload again.
 * The loading flag is shared with the listener, which clears it when a download ends.
 */
package com.daldato.wallpaper.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldato.common.loader.PreloadDownloader;
import com.daldato.common.util.BitmapUtils;
import com.daldato.common.util.ThreadPool;
import com.daldato.wallpaper.alarm.AlarmScheduler;
import com.daldato.wallpaper.config.AppConfig;

/**
 * Schedules and runs the preloading of the wallpaper home page
 */
public class PreloadManager {
    private static PreloadManager instance = null;

    private Context context;
    private boolean scheduled = false;
    boolean loading = false;

    private PreloadManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager(context);
        }

        return instance;
    }

    private void putLongPref(String key, long value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("com.daldato.wallpaper_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    void savePreloadTime(long time) {
        // Negative times are dropped and the stored value stays as it was.
        if (time >= 0)
            putLongPref("pref_preload_time", time);
    }

    /**
     * Same preferences file as putLongPref.
     */
    void savePreloadSuccess(boolean success) {
        if (AppConfig.debugMode)
            Log.d("DXHOT3", "success is : " + success);
        
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("com.daldato.wallpaper_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("pref_preload", success);
        editor.commit();
    }

    public static String getHomePagePermission(Context context) {
        return context.getApplicationContext().getSharedPreferences("com.daldato.wallpaper_preferences", Context.MODE_PRIVATE).getString("pref_home_page_permission", null);
    }

    private void init() {
        scheduleAlarm();
    }

    private void scheduleAlarm() {
        cancelAlarm();

        if (!scheduled) {
            // repeat every six hours
            long start = System.currentTimeMillis() + 21600000L;
            // cancelAlarm has just cleared scheduled, so this always runs, and the six-hour value
            // serves as both the first delay and the interval.
            AlarmScheduler.getInstance(context).startRepeatingAlarm("com.daldato.dxhot.intent.PRELOAD", start, 21600000L);
            scheduled = true;
        }
    }

    public void cancelAlarm() {
        // Scheduler failures are swallowed so cancelling never throws; scheduled is cleared either
        // way.
        try {
            AlarmScheduler.getInstance(context).cancelAlarm("com.daldato.dxhot.intent.PRELOAD");
        } catch (RuntimeException ignored) {
        }

        scheduled = false;
    }

    public void preload(String url, PreloadCallback callback) {
        PreloadAttempts attempts = new PreloadAttempts();
        startPreload(url, callback, attempts);
    }

    final synchronized void startPreload(String url, PreloadCallback callback, PreloadAttempts attempts) {
        // A null url or a running download makes this a no-op: the attempt is not counted and the
        // callback is never called.
        if (url == null || loading)
            return;

        loading = true;
        attempts.count++;
        PreloadDownloader loader = new PreloadDownloader(context);
        loader.setListener(new PreloadListener(this, loader, callback, attempts));
        loader.start(url);
    }

    final boolean retryPreload(String url, PreloadCallback callback, PreloadAttempts attempts) {
        boolean ret = false;

        // count already includes the failed attempt, so retries are queued after attempts one and
        // two only, giving at most three downloads per preload call.
        if (attempts.count < 3 && BitmapUtils.isNetworkAvailable()) {
            ThreadPool.execute(new PreloadTask(this, url, callback, attempts));
            ret = true;
        }

        return ret;
    }

}
