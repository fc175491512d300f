package com.daldato.wallpaper.update;

import android.view.View;

import com.daldato.appupdate.ah;

/**
 * Saves the user's choice and finishes the activity before calling f() on ah.
 */
class AskCancelListener implements View.OnClickListener {
    final DownloadAskActivity mActivity;

    AskCancelListener(DownloadAskActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.saveChoiceAndFinish();
        ah.a(mActivity.getApplicationContext()).f();
    }
}
