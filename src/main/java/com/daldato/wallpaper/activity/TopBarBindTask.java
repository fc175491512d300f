package com.daldato.wallpaper.activity;

/**
 * Runnable that binds the top bar to a page's mode, title, category and url, captured when the
 * task is built.
 */
class TopBarBindTask implements Runnable {
    final DXWallpaperActivity activity;
    final int mode;
    final String title;
    final String category;
    final String url;

    TopBarBindTask(DXWallpaperActivity activity, int mode, String title,
            String category, String url) {
        this.activity = activity;
        this.mode = mode;
        this.title = title;
        this.category = category;
        this.url = url;
    }

    @Override
    public void run() {
        // Missing "activity_start_from_notification" extra counts as false; the last argument is
        // always false here.
        activity.topBar.bind(mode, title, category, url, activity.getIntent()
                .getBooleanExtra("activity_start_from_notification", false), false);
    }
}
