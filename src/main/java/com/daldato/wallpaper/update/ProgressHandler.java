package com.daldato.wallpaper.update;

import android.os.Handler;
import android.os.Message;

/**
 * Drives the download progress screen from messages: code 1 closes it, code 2 sets the bar to
 * arg1, and other codes are ignored.
 */
class ProgressHandler extends Handler {
    final DownloadProgressActivity mActivity;

    ProgressHandler(DownloadProgressActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                mActivity.finish();
                break;
            case 2:
                mActivity.progressBar.setProgress(msg.arg1);
                break;
        }
    }
}
