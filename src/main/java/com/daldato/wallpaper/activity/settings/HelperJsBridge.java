/*
 * Object exposed to the help page's JavaScript, letting the page read the app's version name
 * through the helper activity's application context.
 */
package com.daldato.wallpaper.activity.settings;

import com.daldato.wallpaper.image.AppUtils;

class HelperJsBridge {

    HelperJsBridge(WallpaperHelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    final WallpaperHelperActivity helperActivity;

    public String getVersionName() {
        return AppUtils.getVersionName(helperActivity
                .getApplicationContext());
    }

}
