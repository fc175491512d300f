/*
 * Runs sendFeedback off the UI thread and posts the outcome to the dialog's handler, as message 0
 * for success or 1 for failure.
 */
package com.daldato.wallpaper.activity;

class FeedbackSendThread extends Thread {
    final FeedbackDialog dialog;
    final String email;

    FeedbackSendThread(FeedbackDialog dialog, String email) {
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public void run() {
        if (dialog.sendFeedback(email)) {
            dialog.handler.sendEmptyMessage(0);
        } else {
            dialog.handler.sendEmptyMessage(1);
        }
    }
}
