/*
 * Static wrappers over one private preferences file obtained through the application context, so
 * the same file is used whatever Context is passed. Each put opens its own editor and commits
 * synchronously, blocking until written; each get returns the given default when the key is
 * absent.
 */
package com.daldato.wallpaper.image;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("all")
public class Prefs {

    public static SharedPreferences getPrefs(Context context) {
        // The file is looked up again on every call rather than held in a field.
        return context.getApplicationContext().getSharedPreferences("com.daldato.wallpaper_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void putInt(Context context, String key, int value) {
        // A fresh editor per call means each put is written on its own; several values are never
        // written together.
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

}
