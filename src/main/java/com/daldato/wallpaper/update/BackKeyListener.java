/*
 * Handles keys on the non-cancelable progress dialog that checks for updates. Back stops the
 * check, closes the dialog and clears the shared checking flag. Search is swallowed, and every
 * other key is left to default handling.
 */
package com.daldato.wallpaper.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final UpdateChecker mChecker;

    BackKeyListener(UpdateChecker checker) {
        mChecker = checker;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mChecker.updateManager != null) {
                    mChecker.updateManager.cancelCheck();
                }
                // Closing first nulls the checker's dialog field, so a result arriving later shows
                // no retry dialog.
                mChecker.dismissProgressDialog();
                UpdateChecker.checkingUpdate = false;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }
}
