/*
 * Replays UpdateChecker's check results on the thread that built the checker, turning each message
 * code into a call on it. An available update clears the checking flag and opens the ask screen as
 * if requested from the menu, which skips the once-a-day limit. Unknown codes are ignored.
 */
package com.daldato.wallpaper.update;

import android.os.Handler;
import android.os.Message;

class CheckHandler extends Handler {
    final static int NO_UPDATE = 0;
    final static int NETWORK_ERROR = 1;
    final static int UPDATE_AVAILABLE = 2;

    final UpdateChecker mChecker;

    CheckHandler(UpdateChecker checker) {
        super();
        mChecker = checker;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception from the checker's callbacks is swallowed, so a failed dialog or screen
        // start ends handling silently.
        try {
            switch (msg.what) {
                case NO_UPDATE:
                    mChecker.onNoUpdate();
                    break;
                case NETWORK_ERROR:
                    mChecker.onNetworkError();
                    break;
                case UPDATE_AVAILABLE:
                    UpdateChecker.checkingUpdate = false;
                    mChecker.startDownloadAsk(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
