/*
 * Dialog button handler that dismisses the dialog through cancel, records the check time on the
 * activity, and then finishes the activity.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final OneKeyChangeWallpaperActivity activity;

    CancelDialogListener(OneKeyChangeWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.saveCheckTime();
        activity.finish();
    }
}
