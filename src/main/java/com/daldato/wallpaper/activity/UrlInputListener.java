/*
 * On confirm, stores the typed text as the wallpaper URL in AppConfig exactly as entered, with no
 * checks, then restarts the activity.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.daldato.wallpaper.config.AppConfig;

class UrlInputListener implements DialogInterface.OnClickListener {
    final DXWallpaperActivity activity;
    final EditText input;

    UrlInputListener(DXWallpaperActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.wallpaperUrl = input.getText().toString();
        activity.restartActivity();
    }
}
