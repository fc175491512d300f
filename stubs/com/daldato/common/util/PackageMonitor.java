// Stand-in for the maker's package add/remove monitor.
package com.daldato.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows packages being added and removed; keeps the last change.
 */
public class PackageMonitor extends BroadcastReceiver {
    private static PackageMonitor sReceiver;

    /** The action and package of the last change. */
    public static volatile String lastAction;
    public static volatile String lastPackage;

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
        lastAction = intent.getAction();
        lastPackage = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
    }
}
