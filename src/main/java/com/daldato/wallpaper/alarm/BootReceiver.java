/*
 * Handles boot completion and the app's own broadcasts. Boot and NOTIFY refresh the notification
 * scheduler when the network is up and a notification is due, DELAYED_NOTIFY shows a stored
 * message, and PRELOAD starts the preload service. Every broadcast then schedules a check two
 * seconds later that kills the process unless launchCount shows preload work still running.
 */
package com.daldato.wallpaper.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.daldato.common.util.BitmapUtils;
import com.daldato.wallpaper.content.PreloadService;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Read by KillProcessTask; volatile so the delayed task sees the latest count.
     */
    public static volatile int launchCount = 0;

    /**
     * Bound to the thread that creates the receiver, so the kill check runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "com.daldato.dxhot.intent.NOTIFY".equals(action)) {
            if (BitmapUtils.isNetworkAvailable()) {
                if (NotificationScheduler.getInstance(context).isNotifyDue()) {
                    NotificationScheduler.getInstance(context).refresh();
                }
            }
        }

        if ("com.daldato.dxhome.intent.DELAYED_NOTIFY".equals(action)) {
            NotificationScheduler.getInstance(context).notifyStoredMessage();
        }

        if ("com.daldato.dxhot.intent.PRELOAD".equals(action)) {
            // ServiceStopper takes the count back down once the preload is over.
            launchCount++;
            context.startService(new Intent(context, PreloadService.class));
        }

        handler.postDelayed(new KillProcessTask(this), 2000);
    }
}
