/*
 * Delayed task that ends the app's own process, but only when BootReceiver.launchCount is zero.
 */
package com.daldato.wallpaper.alarm;

import android.os.Process;

class KillProcessTask implements Runnable {

	KillProcessTask(BootReceiver br) {
		this.receiver = br;
	}

	final BootReceiver receiver;

	@Override
	public void run() {
		if (BootReceiver.launchCount == 0) {
			Process.killProcess(Process.myPid());
		}
	}
}
