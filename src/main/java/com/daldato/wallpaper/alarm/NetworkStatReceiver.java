/*
 * Reacts to any received broadcast by re-sending the app's own NOTIFY action, limited to this
 * package, plus PRELOAD when the network is available. BootReceiver decides what those actions do.
 */
package com.daldato.wallpaper.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.common.util.BitmapUtils;

public class NetworkStatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // NOTIFY goes out either way; only a working connection adds PRELOAD.
        if (BitmapUtils.isNetworkAvailable()) {
            context.sendBroadcast(
                    new Intent("com.daldato.dxhot.intent.NOTIFY")
                            .setPackage(context.getPackageName()));

            context.sendBroadcast(new Intent("com.daldato.dxhot.intent.PRELOAD")
                            .setPackage(context.getPackageName()));
        } else {
            context.sendBroadcast(
                    new Intent("com.daldato.dxhot.intent.NOTIFY")
                            .setPackage(context.getPackageName()));
        }
    }

}
