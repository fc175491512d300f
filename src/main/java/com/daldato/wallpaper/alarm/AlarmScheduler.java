/*
 * Process-wide singleton that sets and cancels repeating wall-clock alarms, each of which
 * broadcasts a given action. Both methods build the PendingIntent the same way (request code 0,
 * action only, no flags), so cancelAlarm matches the alarm that startRepeatingAlarm set for the
 * same action.
 */
package com.daldato.wallpaper.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {

    private static AlarmScheduler instance;

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }

        return instance;

    }

    private AlarmScheduler(Context context) {
        // Keeping the application context means the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    private Context context;

    public void startRepeatingAlarm(String action, long start, long period) {
        Intent intent = new Intent(action);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // start is wall-clock milliseconds and the alarm wakes the device; period is the repeat
        // interval in milliseconds.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                start, period, pendingIntent);
    }

    public void cancelAlarm(String action) {
        Intent intent = new Intent(action);

        final PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

}
