/*
 * Positive-button handler for the sign-out dialog created by the settings activity.
 */
package com.daldato.wallpaper.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.daldato.wallpaper.R;
import com.daldato.wallpaper.image.AppUtils;

class SignOutConfirmListener implements DialogInterface.OnClickListener {

    final WallpaperSettingsActivity activity;

    final Context context;

    SignOutConfirmListener(WallpaperSettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty sina_token is what the settings screen reads as unbound when it opens; the call
        // below updates the open screen at once.
        AppUtils.saveWebUiString(context, "sina_token", "");
        activity.setAccountState(false);
        Toast.makeText(context, R.string.after_signout, Toast.LENGTH_SHORT)
                .show();
    }

}
