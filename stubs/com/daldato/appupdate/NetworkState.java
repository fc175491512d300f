// Stand-in for the update SDK's network utility.
package com.daldato.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, for the context of the update manager.
 */
public class NetworkState {
    /** True when a network is connected; false before the update manager exists. */
    public static boolean isConnected() {
        Context ctx = UpdateManager.context();
        if (ctx == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
