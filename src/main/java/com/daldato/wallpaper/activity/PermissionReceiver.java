/*
 * Watches broadcasts and logs every action in debug mode. Only the permission success action
 * matters: it stores the string from the "permissions" extra on the activity and then tells its
 * web fragment that permission was granted.
 */
package com.daldato.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.wallpaper.config.AppConfig;

class PermissionReceiver extends BroadcastReceiver {
    final DXWallpaperActivity activity;

    PermissionReceiver(DXWallpaperActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppConfig.debugMode) {
            Log.d("DXHOT3", "permission monitor action is : " + action);
        }
        if ("com.daldato.preload.permission.success".equals(action)) {
            activity.savePermissions(intent.getStringExtra("permissions"));
            activity.webFragment.onPermissionGranted();
        }
    }
}
