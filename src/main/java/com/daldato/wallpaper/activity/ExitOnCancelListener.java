/*
 * Cancel listener that kills the app's own process the moment its dialog is cancelled, with no
 * further cleanup on the activity.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;
import android.os.Process;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    final OneKeyChangeWallpaperActivity activity;

    ExitOnCancelListener(OneKeyChangeWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        Process.killProcess(Process.myPid());

    }

}
