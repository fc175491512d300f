/*
 * Runs the activity's self-update check. Any exception is swallowed so it cannot end the calling
 * thread, and its message is logged only in debug mode.
 */
package com.daldato.wallpaper.activity;

import android.util.Log;

import com.daldato.wallpaper.config.AppConfig;

class InitTask implements Runnable {
    final DXWallpaperActivity activity;

    InitTask(DXWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.checkSelfUpdate();
        } catch (Exception e) {
            if (AppConfig.debugMode) {
                Log.e("DXWallpaperActivity", e.getMessage());
            }
        }
    }
}
