package com.daldato.wallpaper.update;

import android.content.DialogInterface;

/**
 * Clears the shared error-dialog flag on any dismissal, so later errors can show and checks are no
 * longer refused.
 */
class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final UpdateChecker mChecker;

    ErrorDismissListener(UpdateChecker checker) {
        mChecker = checker;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        UpdateChecker.errorDialogShowing = false;
    }
}
