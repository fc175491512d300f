/*
 * Reports a feedback send result on the handler's thread. Message 0 shows a success toast and
 * closes the dialog; message 1 shows a failure toast and leaves the dialog open. The progress
 * indicator is dismissed in every case.
 */
package com.daldato.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

import com.daldato.wallpaper.R;

class FeedbackHandler extends Handler {
    final FeedbackDialog dialog;

    FeedbackHandler(FeedbackDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message msg) {
        dialog.dismissProgress();

        switch (msg.what) {
            case 0:
                FeedbackDialog.showToast(dialog, R.string.feedback_success);
                dialog.finish();
                break;

            case 1:
                FeedbackDialog.showToast(dialog, R.string.feedback_fail);

            default:
                break;
        }
    }
}
