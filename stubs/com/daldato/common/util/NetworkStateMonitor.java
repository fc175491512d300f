// Stand-in for the maker's connectivity monitor.
package com.daldato.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows connectivity changes and keeps whether a network is connected.
 */
public class NetworkStateMonitor extends BroadcastReceiver {
    private static NetworkStateMonitor sReceiver;

    /** Whether the active network was connected at the last change. */
    public static volatile boolean connected;

    public static synchronized void register(Context context) {
        NetworkUtil.init(context);
        if (sReceiver == null) {
            sReceiver = new NetworkStateMonitor();
            context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        update(context);
    }

    public static synchronized void unregister(Context context) {
        if (sReceiver != null) {
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    private static void update(Context context) {
        NetworkInfo info = NetworkUtil.getActiveNetwork(context);
        connected = info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update(context);
    }
}
