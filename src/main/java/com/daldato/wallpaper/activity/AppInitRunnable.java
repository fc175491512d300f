/*
 * Runnable that, when run, calls DXWallpaperApplication.addOneKeyShortcut with the application
 * context of the held activity.
 */
package com.daldato.wallpaper.activity;

import com.daldato.wallpaper.DXWallpaperApplication;

class AppInitRunnable implements Runnable {
    final DXWallpaperActivity activity;

    AppInitRunnable(DXWallpaperActivity activity) {
        this.activity = activity;
    }

    public void run() {
        DXWallpaperApplication.addOneKeyShortcut(activity.getApplicationContext());
    }
}
