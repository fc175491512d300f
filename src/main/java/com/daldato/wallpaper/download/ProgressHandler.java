/*
 * Carries dialog updates from download callbacks onto the thread that created the handler.
 * Progress messages set the bar to arg1, the finished message closes the activity, and other codes
 * are ignored.
 */
package com.daldato.wallpaper.download;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final static int WHAT_PROGRESS_UPDATE = 2;

    final static int WHAT_DOWNLOAD_FINISHED = 1;

    final DownloadProgressActivity activity;

    ProgressHandler(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_PROGRESS_UPDATE:
                // arg1 is a whole percentage, on the same scale as the bar's max of 100 set in
                // onCreate.
                activity.progressBar.setProgress(msg.arg1);
                break;
            case WHAT_DOWNLOAD_FINISHED:
                activity.finish();
                break;
        }
    }
}
