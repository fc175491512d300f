package com.daldato.wallpaper.update;

import android.content.DialogInterface;

/**
 * Positive-button handler for the error dialog; a click only lets the dialog close as usual.
 */
class ErrorClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker mChecker;

    ErrorClickListener(UpdateChecker checker) {
        mChecker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
