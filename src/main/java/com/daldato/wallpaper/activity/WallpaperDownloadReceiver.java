/*
 * Receives download broadcasts and merges the Parcelable array from the "download_item" extra into
 * the activity's items. Intents without that array change nothing, and the action is logged only
 * in debug mode.
 */
package com.daldato.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.daldato.wallpaper.config.AppConfig;

class WallpaperDownloadReceiver extends BroadcastReceiver {
    final WallpaperManagerActivity activity;

    WallpaperDownloadReceiver(WallpaperManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig.debugMode) {
            Log.i("XYZ", intent.getAction());
        }
        Parcelable[] items = intent.getParcelableArrayExtra("download_item");
        if (items != null) {
            activity.mergeNewItems(items);
        }
    }
}
