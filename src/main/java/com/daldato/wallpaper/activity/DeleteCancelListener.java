/*
 * Negative-button handler for a dialog: clicking it cancels the dialog and leaves the detail
 * activity and its items untouched.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

    DeleteCancelListener(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    final WallpaperDetailActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
