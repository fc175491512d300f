/*
 * Opens WallpaperDetailActivity for the tapped cell, passing the whole downloadItems list and the
 * tapped index; request code 1000 is what WallpaperManagerActivity.onActivityResult checks before
 * reloading when isChange is set.
 */
package com.daldato.wallpaper.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.daldato.wallpaper.DXWallpaperApplication;

class WallpaperItemClickListener implements AdapterView.OnItemClickListener {
    final WallpaperManagerActivity activity ;

    WallpaperItemClickListener(WallpaperManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        view.invalidate();

        // show wallpaper detail activity
        Intent intent = new Intent(DXWallpaperApplication.instance, WallpaperDetailActivity.class);
        intent.putParcelableArrayListExtra("list", activity.downloadItems);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, 1000);
    }
}
