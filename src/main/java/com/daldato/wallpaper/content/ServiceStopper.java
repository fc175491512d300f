/*
 * On success, stops the preload service and decrements BootReceiver's shared launch counter,
 * killing the whole process when it reaches zero; false does nothing.
 */
package com.daldato.wallpaper.content;

import android.os.Process;

import com.daldato.wallpaper.alarm.BootReceiver;

/**
 * Trigger {@link PreloadService} to stop self
 */
class ServiceStopper implements PreloadCallback {
    final PreloadService service;

    ServiceStopper(PreloadService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            service.stopSelf();

            BootReceiver.launchCount--;
            if (BootReceiver.launchCount == 0) {
                Process.killProcess(Process.myPid());
            }
        }
    }
}
