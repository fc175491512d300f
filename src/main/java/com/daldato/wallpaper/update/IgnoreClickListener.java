package com.daldato.wallpaper.update;

import android.content.DialogInterface;

/**
 * Button handler for the retry dialog; a click only lets the dialog close as usual.
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker mChecker;

    IgnoreClickListener(UpdateChecker checker) {
        mChecker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
