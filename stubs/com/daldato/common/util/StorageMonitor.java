// Stand-in for the maker's external storage monitor.
package com.daldato.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows external storage being mounted and unmounted.
 */
public class StorageMonitor extends BroadcastReceiver {
    private static StorageMonitor sReceiver;

    public static synchronized void register(Context context) {
        if (sReceiver == null) {
            sReceiver = new StorageMonitor();
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addDataScheme("file");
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
