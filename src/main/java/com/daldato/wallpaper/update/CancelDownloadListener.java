package com.daldato.wallpaper.update;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

/**
 * Cancels the download, removes notifications 1 and 2, and clears downloading so later checks are not
 * blocked, then closes the screen.
 */
class CancelDownloadListener implements View.OnClickListener {
    final DownloadProgressActivity mActivity;

    CancelDownloadListener(DownloadProgressActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.updateManager.cancelDownload();
        NotificationManager notificationManager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        notificationManager.cancel(1);

        UpdateChecker.downloading = false;
        mActivity.finish();
    }
}
