// Stand-in for the update SDK's (obfuscated) network utility.
package com.daldato.d.g;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.appupdate.ah;

/**
 * Network state, for the context of the update manager.
 */
public class ab {
    /** True when a network is connected; false before the update manager exists. */
    public static boolean a() {
        Context ctx = ah.context();
        if (ctx == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
