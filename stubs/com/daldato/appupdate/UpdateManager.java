// Stand-in for the update SDK's public update manager (the same object as ah).
package com.daldato.appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Public face of {@link ah}: events, market apps, install and download listeners.
 */
public class UpdateManager extends ah {

    UpdateManager(Context context) {
        super(context);
    }

    public static UpdateManager getInstance(Context ctx) {
        return (UpdateManager) ah.a(ctx);
    }

    public void reportEvent(String event) {
        a(event);
    }

    /** Market apps on the device that open this package's details page, each aimed at one. */
    public List<MarketItem> getMarketItems() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        List<MarketItem> items = new ArrayList<MarketItem>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(view, 0)) {
            items.add(new MarketItem(new Intent(view)
                    .setClassName(ri.activityInfo.packageName, ri.activityInfo.name)));
        }
        return items;
    }

    public void installUpdate(InstallListener listener) {
        a((ac) listener);
    }

    public void registerListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }
}
