/*
 * Polls every 100 ms while the splash activity stays active, for at most 3000 ms, then finishes it
 * unless it is paused or already finishing.
 */
package com.daldato.wallpaper.activity;

class SplashWaitThread extends Thread {
    final SplashScreenActivity activity;

    SplashWaitThread(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long totalWaitTime = 0L;
        while (activity.isActive && (totalWaitTime < 3000L)) {
            // Interruptions are ignored and the wait is counted in 100 ms steps rather than
            // measured, so real time can run longer.
            try {
                sleep(100L);
            } catch (Exception e) {
            }
            totalWaitTime = totalWaitTime + 100L;
        }

        if (!activity.isPaused && !activity.isActivityFinishing()) {
            activity.finish();
        }
    }
}
