package com.daldato.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the detail screen that the system wallpaper has changed, so it shows the success message.
 */
class WallpaperChangedReceiver extends BroadcastReceiver {
    final WallpaperDetailActivity activity;

    WallpaperChangedReceiver(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showMessage(2);
    }
}
