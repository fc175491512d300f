/*
 * Forwards a click on the confirm button to the ask screen's launchMarket, holding only that
 * activity.
 */
package com.daldato.wallpaper.update;

import android.view.View;

class AskConfirmListener implements View.OnClickListener {
    final DownloadAskActivity mActivity;

    AskConfirmListener(DownloadAskActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.launchMarket();
    }
}
