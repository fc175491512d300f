package com.daldato.wallpaper.config;

import android.content.Context;

import com.daldato.wallpaper.R;

/**
 * Server URLs and app-wide settings. Every URL derives from one base, the system property
 * dx.server (default the loopback http://127.0.0.1:8080); a debug environment adds its name as a
 * path below that base.
 */
public class AppConfig {
    public static boolean debugMode = DebugConfig.DEBUG;

    public static String baseUrl;
    /** Home page of the web screen. */
    public static String wallpaperUrl;
    /** Server notifications. */
    public static String recommendUrl;
    /** Feedback posts. */
    public static String feedbackUrl;

    /** Edge in pixels of a square thumbnail, set by the wallpaper grid. */
    public static int thumbnailSize;

    static {
        applyBaseUrl(null);
    }

    /**
     * Points every URL at an environment: "dev", "sandbox" or "online_sandbox"; null is the
     * default one.
     */
    public static void applyBaseUrl(String env) {
        baseUrl = System.getProperty("dx.server", "http://127.0.0.1:8080")
                + (env == null ? "" : "/" + env);
        wallpaperUrl = baseUrl + "/wallpaper/";
        recommendUrl = baseUrl + "/recommend";
        feedbackUrl = baseUrl + "/feedback";
    }

    public static String getAppShareText(Context context) {
        return context.getString(R.string.app_name) + " " + wallpaperUrl;
    }

    /**
     * True for pages of the wallpaper site, that is below the home URL (its query aside).
     */
    public static boolean isAllowedUrl(String url) {
        if (url == null) {
            return false;
        }
        int query = wallpaperUrl.indexOf('?');
        return url.startsWith(query < 0 ? wallpaperUrl : wallpaperUrl.substring(0, query));
    }

    public static String getLoadErrorPageUrl() {
        return "file:///android_asset/html/load_error.html";
    }

    public static String getErrorPageUrl() {
        return "file:///android_asset/html/error.html";
    }
}
