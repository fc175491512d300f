package com.daldato.wallpaper.activity;

/**
 * Runnable that loads the top bar for one position with three strings, captured when the task is
 * built.
 */
class WallpaperLoadTask implements Runnable {
    final DXWallpaperActivity activity;
    final int position;
    final String first;
    final String second;
    final String third;

    WallpaperLoadTask(DXWallpaperActivity activity, int position, String first,
            String second, String third) {
        this.activity = activity;
        this.position = position;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        // Missing "activity_start_from_notification" extra counts as false; the last argument is
        // always false here.
        activity.topBar.bind(position, first, second, third, activity.getIntent()
                .getBooleanExtra("activity_start_from_notification", false), false);
    }
}
