/*
 * Hide button handler: closes the progress dialog only, leaving the download running and its
 * ongoing notification in place.
 */
package com.daldato.wallpaper.download;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final DownloadProgressActivity activity;

    CloseClickListener(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
