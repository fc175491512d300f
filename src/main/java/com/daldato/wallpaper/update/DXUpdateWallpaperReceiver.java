/*
 * Listens for the new-update broadcast and ignores any other action. It reads the version code,
 * priority, description, version name and file size from the extras and stores them through
 * UpdateChecker.saveUpdateInfo. Only after that does it call UpdateChecker.checkForUpdate.
 */
package com.daldato.wallpaper.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.wallpaper.config.AppConfig;

public class DXUpdateWallpaperReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.daldato.appupdate.intent.NEW_UPDATE".equals(action)) {
            if (AppConfig.debugMode) {
                Log.e("DXUpdateWallpaperReceiver", "New update broadcast received");
            }
            // save update info
            int newVersionCode = intent.getIntExtra("new_vc", 0);
            int priority = intent.getIntExtra(
                    "update-pri", 0);
            String description = intent.getStringExtra("update-dspt");
            String newVersionName = intent.getStringExtra("new-vn");
            String apkSize = intent.getStringExtra("update-file-size");
            String newApkSize = "2.00M";
            // The size extra is a byte count: 3145728 becomes 3145728 / 1024 / 1024 = 3.00, giving
            // "3.00M". A missing or non-numeric value makes parseInt throw, so "2.00M" stays.
            try {
                newApkSize = String.format("%1.2fM",
                        Integer.parseInt(apkSize) / 1024.0f / 1024.0f);
            } catch (Exception e) {
                // keep the default size
            }
            UpdateChecker.saveUpdateInfo(newVersionCode, newVersionName, description,
                    priority, newApkSize);

            UpdateChecker.checkForUpdate(context);
        }
    }

}
