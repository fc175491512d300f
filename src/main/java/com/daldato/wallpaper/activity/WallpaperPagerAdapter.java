/*
 * Feeds the detail activity's ViewPager. Each page is a new image view with a black background,
 * bound to an item from the activity's list and handed to its image loader; destroyed pages have
 * their pending image work cancelled. In looping mode the pager reports a fixed 10001 pages and
 * maps each position back into the list with a modulo, so swiping seems endless.
 */
package com.daldato.wallpaper.activity;

import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.wallpaper.image.ImageWorker;
import com.daldato.wallpaper.view.BaseImageView;

class WallpaperPagerAdapter extends PagerAdapter {

    final WallpaperDetailActivity activity;

    WallpaperPagerAdapter(WallpaperDetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Any image load still running for the page is cancelled before the view is removed.
        ImageWorker.cancelWork((BaseImageView) object);
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
        // After each pager update the activity recomputes whether looping applies.
        activity.updateLooping();
    }

    @Override
    public int getCount() {
        return activity.looping ? 10001
                : activity.mItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is recreated on notifyDataSetChanged, so a deletion shows at once.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        BaseImageView biv = new BaseImageView(container.getContext());
        biv.setBackgroundColor(Color.BLACK);

        // The modulo wraps virtual positions: with 3 items, position 5000 shows item 5000 % 3 = 2.
        // The list must be non-empty here.
        biv.item = (DownloadItem) activity.mItems.get(position % activity.mItems.size());

        activity.mImageLoader.loadImage(biv);

        ((ViewPager) container).addView(biv, 0);
        return biv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
