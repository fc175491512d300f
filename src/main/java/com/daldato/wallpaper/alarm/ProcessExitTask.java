/*
 * Decrements BootReceiver.launchCount and kills the current process when the count drops to
 * exactly zero.
 */
package com.daldato.wallpaper.alarm;

class ProcessExitTask implements Runnable {
    final ContentFetchTask owner;
    ProcessExitTask(ContentFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BootReceiver.launchCount--;
        if (BootReceiver.launchCount == 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
