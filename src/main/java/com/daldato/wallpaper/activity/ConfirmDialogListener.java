/*
 * Dialog button handler that records the check time on the activity and then returns the user
 * through the activity's backToMain.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final OneKeyChangeWallpaperActivity activity;

    ConfirmDialogListener(OneKeyChangeWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveCheckTime();
        activity.backToMain();
    }
}
