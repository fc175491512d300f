/*
 * Handles a pick in a list of environments. It stores the chosen index in the activity's static
 * checkedItem, shows the picked label as a toast, switches the base URL for indexes 0 to 2, and
 * restarts the activity.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.daldato.wallpaper.config.AppConfig;

class EnvironmentChoiceListener implements DialogInterface.OnClickListener {
    final DXWallpaperActivity activity;
    final String[] items;

    EnvironmentChoiceListener(DXWallpaperActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DXWallpaperActivity.checkedItem = which;
        Toast.makeText(activity.getApplicationContext(), items[which], Toast.LENGTH_LONG).show();
        switch (which) {
            case 0:
                AppConfig.applyBaseUrl("dev");
                break;
            case 1:
                AppConfig.applyBaseUrl("sandbox");
                break;
            case 2:
                AppConfig.applyBaseUrl("online_sandbox");
                break;
            // Any other index changes no URL, but the restart still happens.
            default:
                break;
        }
        activity.restartActivity();
    }
}
