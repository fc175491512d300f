/*
 * Shares the activity's current image URI through BitmapUtils, with the app share text from
 * AppConfig in the last two arguments and an empty string before them.
 */
package com.daldato.wallpaper.activity;

import com.daldato.common.util.BitmapUtils;
import com.daldato.wallpaper.config.AppConfig;

class ShareTask implements Runnable {
    final WallpaperDetailActivity activity;

    ShareTask(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String shareUrl = AppConfig.getAppShareText(activity.getApplicationContext());
        BitmapUtils.share(activity, activity.mImageUri, "", shareUrl, shareUrl);
    }
}
