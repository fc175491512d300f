/*
 * Reports one "notifyin" event to StatAgent under the notification's channel, or under "homepage"
 * when the channel is null or empty.
 */
package com.daldato.wallpaper.alarm;

import com.daldato.common.stat.StatAgent;

class NotifyStatTask implements Runnable {
    final NotificationScheduler owner;
    final String channel;

    NotifyStatTask(NotificationScheduler owner, String channel) {
        this.owner = owner;
        this.channel = channel;
    }

    @Override
    public void run() {
    	if (channel != null && channel.length() != 0) {
    		StatAgent.reportEvent("notifyin", channel, 1);
    	} else {
    		StatAgent.reportEvent("notifyin", "homepage", 1);
    	}
    }
}
