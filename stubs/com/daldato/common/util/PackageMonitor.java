// Stand-in for the maker's package add/remove monitor.
package com.daldato.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows packages being added and removed.
 */
public class PackageMonitor extends BroadcastReceiver {
    private static PackageMonitor sReceiver;

    public static synchronized void register(Context context) {
        if (sReceiver == null) {
            sReceiver = new PackageMonitor();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(sReceiver, filter);
        }
    }

    public static synchronized void unregister(Context context) {
        if (sReceiver != null) {
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // no listener of this app waits for the change
    }
}
