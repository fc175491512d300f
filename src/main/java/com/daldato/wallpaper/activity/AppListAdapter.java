/*
 * Adapts a list of AppInfo entries to a list view. Each row is a single TextView inflated from the
 * application_item layout, showing the entry's label with its icon to the left of the text. Rows
 * handed back for reuse are filled again rather than inflated anew.
 */
package com.daldato.wallpaper.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldato.wallpaper.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Raw list that getView casts to AppInfo, so every element must be an AppInfo.
     */
    private final List items;

    public AppListAdapter(Context context, List items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they follow the list order rather than the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.application_item, parent, false);
        } else {
            view = convertView;
        }
        AppInfo info = (AppInfo) getItem(position);
        TextView tv = (TextView) view;
        tv.setText(info.label);
        tv.setCompoundDrawablesWithIntrinsicBounds(info.icon, null, null, null);

        return view;
    }
}
