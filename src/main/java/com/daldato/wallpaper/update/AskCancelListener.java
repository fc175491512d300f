package com.daldato.wallpaper.update;

import android.view.View;

import com.daldato.appupdate.UpdateManager;

/**
 * Saves the user's choice and finishes the activity before the update is ignored.
 */
class AskCancelListener implements View.OnClickListener {
    final DownloadAskActivity mActivity;

    AskCancelListener(DownloadAskActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.saveChoiceAndFinish();
        UpdateManager.getInstance(mActivity.getApplicationContext()).ignoreUpdate();
    }
}
