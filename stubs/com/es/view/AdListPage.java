// Stand-in for the ad SDK's ad list page: shows a plain local list of entries, no network.
package com.es.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.es.ad.AdParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a list with the ad entries of one slot.
 */
public class AdListPage {
    private static final int COUNT = 3;

    private final Activity activity;
    private final AdParams params;

    public AdListPage(Activity activity, AdParams params) {
        this.activity = activity;
        this.params = params;
    }

    /** Shows the entries in the list inside the container. */
    public void load(ViewGroup container, ListView list) {
        List<String> entries = new ArrayList<String>();
        for (int i = 1; i <= COUNT; i++) {
            entries.add("Ad " + params.slotId + "-" + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, entries));
        list.setVisibility(View.VISIBLE);
    }
}
