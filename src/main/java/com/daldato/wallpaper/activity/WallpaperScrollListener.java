/*
 * Copies the grid's scroll state into WallpaperManagerActivity.scrollState, which the adapter
 * passes to each thumbnail load, and rebinds the grid on every change except the start of a fling.
 */
package com.daldato.wallpaper.activity;

import android.widget.AbsListView;

class WallpaperScrollListener implements AbsListView.OnScrollListener {

    final WallpaperManagerActivity activity;

    WallpaperScrollListener(WallpaperManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.scrollState = scrollState;
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            activity.gridAdapter.notifyDataSetChanged();
        }
    }
}
