// Stand-in for the update SDK's app-market entry.
package com.daldato.appupdate;

import android.content.Intent;

/**
 * A market app on the device, with the intent that opens this package's page in it.
 */
public class MarketItem {
    public final Intent intent;

    public MarketItem(Intent intent) {
        this.intent = intent;
    }
}
