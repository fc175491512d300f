package com.daldato.wallpaper.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows the search key for every dialog built by UpdateChecker and leaves all other keys to
 * default handling.
 */
final class SearchKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return false;
        }
    }

}
