package com.daldato.wallpaper.update;

import android.view.View;

/**
 * Only closes the screen. Unlike CancelDownloadListener, it does not cancel the download.
 */
class FinishListener implements View.OnClickListener {
    final DownloadProgressActivity mActivity;

    FinishListener(DownloadProgressActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
