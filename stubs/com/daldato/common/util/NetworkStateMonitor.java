// Stand-in for the maker's connectivity monitor.
package com.daldato.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Follows connectivity changes; the network itself is asked through {@link NetworkUtil}.
 */
public class NetworkStateMonitor extends BroadcastReceiver {
    private static NetworkStateMonitor sReceiver;

    public static synchronized void register(Context context) {
        NetworkUtil.init(context);
        if (sReceiver == null) {
            sReceiver = new NetworkStateMonitor();
            context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
