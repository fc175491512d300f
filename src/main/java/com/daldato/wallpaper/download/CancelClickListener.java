/*
 * Cancel button handler: removes the download shown by the progress dialog, clears its
 * notification, then closes the dialog.
 */
package com.daldato.wallpaper.download;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DownloadProgressActivity activity;

    CancelClickListener(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the intent had no id the value stays -1, which cancelDownload rejects, so only the
        // dialog closes.
        DownloadReceiver.cancelDownload(activity, activity.downloadId);
        activity.finish();
    }
}
