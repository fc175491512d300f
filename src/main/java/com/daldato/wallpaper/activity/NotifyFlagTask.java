/*
 * Runnable that shows or hides the badge on the activity's top bar, according to the flag given at
 * construction.
 */
package com.daldato.wallpaper.activity;

class NotifyFlagTask implements Runnable {
    final DXWallpaperActivity activity;
    final boolean visible;

    NotifyFlagTask(DXWallpaperActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.topBar.setBadgeVisible(visible);
    }
}
