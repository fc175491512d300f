/*
 * Grid adapter over WallpaperManagerActivity.downloadItems, read afresh on every call so it
 * reflects reloadItems and mergeNewItems after notifyDataSetChanged. Each cell is a square
 * ThumbView of AppConfig.thumbnailSize whose item is set and handed to the activity's image loader
 * along with the current scroll state. Padding adds 4 dp above the first row and below the last
 * row of a three-column layout.
 */
package com.daldato.wallpaper.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.view.ThumbView;

public class WallpaperGridAdapter extends BaseAdapter {
    final WallpaperManagerActivity activity;

    public WallpaperGridAdapter(WallpaperManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.downloadItems == null ? 0 : activity.downloadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.downloadItems == null ? null : activity.downloadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids don't tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbView view;
        DownloadItem item = (DownloadItem) activity.downloadItems.get(position);
        int size = activity.downloadItems.size();
        // Number of cells in a partial last row; e.g., 8 items give 8 % 3 = 2, so positions 6 and
        // 7 form the last row.
        int mod = size % 3;

        if (convertView == null) {
            view = new ThumbView(activity.getApplicationContext());
            view.setLayoutParams(new AbsListView.LayoutParams(AppConfig.thumbnailSize,
                    AppConfig.thumbnailSize));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.item = item;
            // Passes the current scroll state along; WallpaperScrollListener rebinds the grid once
            // a fling ends.
            activity.imageLoader.loadImageWithFlag(view, activity.scrollState);
        } else {
            view = (ThumbView) convertView;
            // A recycled view shows the loading placeholder first, so the previous item's image
            // isn't seen while the new one loads.
            view.setImageResource(R.drawable.loading_bg);
            view.item = item;
            activity.imageLoader.loadImageWithFlag(view, activity.scrollState);
        }

        // top padding for the first row
        if (position == 0 || position == 1 || position == 2) {
            view.setPadding(0, AppUtils.dpToPx(activity.getApplicationContext(), 4), 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        // bottom padding for the last row
        if (size > 3) {
            // For a partial last row, checks whether position is one of the last mod cells; e.g.,
            // size 8, mod 2: position 7 matches at j = 0 and position 6 at j = 1.
            for (int j = 0; j < mod; j++) {
                if (position + j + 1 == size) {
                    view.setPadding(0, 0, 0, AppUtils.dpToPx(activity.getApplicationContext(), 4));
                }
            }
            // A full last row covers the last three positions; e.g., size 9 pads positions 6, 7
            // and 8.
            if (mod == 0 && (position + 1 == size || position + 2 == size || position + 3 == size)) {
                view.setPadding(0, 0, 0, AppUtils.dpToPx(activity.getApplicationContext(), 4));
            }
        }

        return view;
    }
}
