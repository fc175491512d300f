/*
 * Negative-button handler for the sign-out dialog: it only cancels the dialog, leaving the stored
 * token and account state as they were.
 */
package com.daldato.wallpaper.activity.settings;

import android.content.DialogInterface;

class SignOutCancelListener implements DialogInterface.OnClickListener {

    final WallpaperSettingsActivity activity;

    SignOutCancelListener(WallpaperSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
