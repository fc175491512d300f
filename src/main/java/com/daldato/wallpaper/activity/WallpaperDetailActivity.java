/*
 * Full-screen pager over a list of DownloadItems with buttons to set, share or delete the
 * wallpaper being shown. onCreate needs its steps in order: cache and loader, blink animation and
 * views come first, because loadItems calls showItem, which uses the buttons and animation; the
 * pager comes last, since its start page depends on the loaded list and position. The pager works
 * in virtual page numbers so it can loop, and showItem folds them back to list indices with a
 * modulo. Setting a wallpaper runs ApplyWallpaperTask on ThreadPool, and mLockId blocks deleting
 * that item until showMessage(2) or (3) releases it.
 */
package com.daldato.wallpaper.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.common.util.DebugLog;
import com.daldato.common.util.ThreadPool;
import com.daldato.common.util.ToastUtils;
import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.ImageCache;
import com.daldato.wallpaper.image.ImageCacheParams;
import com.daldato.wallpaper.image.ImageWorker;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.image.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;

public class WallpaperDetailActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set by showItem only when the current item's file exists; shareWallpaper does nothing while
     * it is null.
     */
    Uri mImageUri;
    DownloadItem mCurItem;

    /**
     * Timestamps for the tap throttles in shareWallpaper (1000 ms) and setWallpaper (3000 ms).
     */
    private long mLastShareTime = 0;
    private long mLastSetTime = 0;
    /**
     * Id of the item currently being applied as wallpaper, or -1 when none; deleteWallpaper opens
     * no dialog for this id.
     */
    private long mLockId = -1;

    ViewPager mViewPager;
    /**
     * Never null after loadItems; its size drives looping, the page counter and the modulo in
     * showItem.
     */
    ArrayList mItems;
    WallpaperPagerAdapter mPagerAdapter;
    private Animation mBlinkAnimation;
    private FrameLayout mRecommendBanner;
    private IntentFilter mWallpaperChangedFilter;
    private WallpaperChangedReceiver mWallpaperChangedReceiver;

    private TextView mTitle;
    private ImageButton mBackButton;
    private TextView mPageCounter;
    private Button mSetWallpaper;
    private ImageButton mShareButton;
    private ImageButton mDeleteButton;

    ImageWorker mImageLoader;
    ImageCache mImageCache;

    /**
     * Real list index, not the pager's virtual page; saved across restarts by onSaveInstanceState.
     */
    int mCurPosition;
    boolean mChanged;

    /**
     * Recomputed by updateLooping; false for lists of zero or one item, in which case virtual and
     * real positions are the same.
     */
    boolean looping = true;
    /**
     * Cached list size, filled by getItemCount on its first call while still negative.
     */
    int itemCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaper_detail_activity);

        initImageLoader();

        initAnimation();

        initViews();

        loadItems(savedInstanceState);

        initViewPager();

        initReceiver();
    }

    private void initImageLoader() {
        //get memory size to set cache size
        final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();

        ImageCacheParams cacheParams = new ImageCacheParams();
        // A quarter of the app's memory class converted from MB to bytes; e.g., a 64 MB class
        // gives 1024 * 1024 * 64 / 4 = 16,777,216 bytes.
        cacheParams.maxSize = 1024 * 1024 * memClass / 4;

        mImageCache = new ImageCache(this, cacheParams);

        mImageLoader = new ThumbnailLoader(this);
        mImageLoader.setImageCache(mImageCache);
    }

    private void loadItems(Bundle savedInstance) {
        // The caller's list comes first; with none or an empty one, DownloadManager's downloaded
        // type-4 items are used, and an empty list is the last resort so later size() calls never
        // meet null.
        mItems = getIntent().getParcelableArrayListExtra("list");
        if (mItems == null || mItems.size() == 0) {
            mItems = DownloadManager.getInstance().getDownloadedItems(4);
            if (mItems == null) {
                mItems = new ArrayList<DownloadItem>();
            }
        }

        // After a restart, the position saved in onSaveInstanceState wins over the intent's
        // starting position.
        if (savedInstance == null) {
            mCurPosition = getIntent().getIntExtra("position", 0);
        } else {
            mCurPosition = savedInstance.getInt("position");
        }

        // Fills title, counter, button state and mImageUri for the start item; initViewPager later
        // moves the pager to the matching virtual page.
        showItem(mCurPosition);
    }

    private void initViews() {
        mRecommendBanner = (FrameLayout) this.findViewById(R.id.recommend_banner);
        mTitle = (TextView) this.findViewById(R.id.head_title);
        mBackButton = (ImageButton) this.findViewById(R.id.back_button);
        mPageCounter = (TextView) this.findViewById(R.id.count_text);
        mSetWallpaper = (Button) this.findViewById(R.id.set_wallaper);
        mShareButton = (ImageButton) this.findViewById(R.id.share);
        mDeleteButton = (ImageButton) this.findViewById(R.id.delete);

        //set click listeners.
        setClickListeners();

        // advertisement
        Button btn = (Button) findViewById(R.id.search_btn);
        // The search button gets RecommendClickListener only while the ad_check preference is true
        // (true by default); otherwise it is hidden.
        if (Prefs.getBoolean(this, "ad_check", true)) {
            btn.setOnClickListener(new RecommendClickListener(this));
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    final void showItem(int position) {
        if (AppConfig.debugMode) Log.d("WallpaperDetailActivity", "before position is :" + position);
        // With an empty list nothing is updated and mCurItem keeps its earlier value, null at
        // first.
        if (mItems.size() == 0) {
            return;
        }

        // Folds a virtual pager index back into the list; e.g., with 7 items, virtual page 4998
        // gives 4998 % 7 = 0.
        position = position % mItems.size();
        if (AppConfig.debugMode) Log.d("WallpaperDetailActivity", "after position is :" + position);
        if (position > mItems.size() - 1) {
            return;
        }

        mImageUri = null;
        mCurItem = (DownloadItem) mItems.get(position);

        mCurPosition = position;

        // Items with id -1 get no delete or share button.
        if (mCurItem.id == -1) {
            mDeleteButton.setVisibility(View.GONE);
            mShareButton.setVisibility(View.GONE);
            mDeleteButton.startAnimation(mBlinkAnimation);
            mShareButton.startAnimation(mBlinkAnimation);
        } else {
            mDeleteButton.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.VISIBLE);
        }
        mTitle.setText(mCurItem.title);
        // The counter is 1-based; e.g., list index 0 of 7 items shows 1/7.
        mPageCounter.setText((position + 1) + "/" + mItems.size());

        final String localPath = mCurItem.path;
        // A null path or a missing file leaves mImageUri null, which turns sharing off for this
        // item.
        if (localPath != null) {
            File file = new File(localPath);
            if (file.exists()) {
                mImageUri = Uri.fromFile(file);
            }
        }
    }

    private void initReceiver() {
        mWallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Only built here; it is registered in onResume and unregistered in onPause.
        mWallpaperChangedReceiver = new WallpaperChangedReceiver(this);
    }

    private void setClickListeners() {
        mBackButton.setOnClickListener(this);
        mSetWallpaper.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
    }

    private void initAnimation() {
        mBlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink_draw);
    }

    private void initViewPager() {
        // Must run before setCurrentItem below, because toVirtualPosition depends on looping.
        updateLooping();

        mViewPager = (ViewPager) findViewById(R.id.wallpaper_detail_view_pager);
        mViewPager.setOnPageChangeListener(this);

        mPagerAdapter = new WallpaperPagerAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Jumps without animation to the virtual page for mCurPosition; e.g., 7 items and position
        // 3 give 4998 + 3 = 5001.
        mViewPager.setCurrentItem(toVirtualPosition(mCurPosition), false);
    }

    final void updateLooping() {
        if (mItems.size() <= 1) {
            looping = false;
        } else {
            looping = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position here is virtual; showItem reduces it modulo the list size.
        showItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                closeActivity();
                break;

            case R.id.set_wallaper:
                setWallpaper();
                break;

            case R.id.share:
                shareWallpaper();
                break;

            case R.id.delete:
                deleteWallpaper();
                break;

            default:
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    private void setWallpaper() {
        long curTime = System.currentTimeMillis();

        // Ignores taps within 3000 ms of the last accepted one, so one press starts only one apply
        // task. With no item shown there is nothing to apply.
        if (mCurItem != null && curTime - mLastSetTime > 3000) {
            mLastSetTime = curTime;

            // Holds this id until showMessage(2) or (3) resets it, so the image being applied
            // can't be deleted meanwhile.
            mLockId = mCurItem.id;
            showMessage(1);
            DebugLog.debug("setWallpaper mLockId is :" + mLockId);

            setWallpaperFromPath(getApplicationContext(), mCurItem.path);
        }
    }

    public void setWallpaperFromPath(Context context, String filePath) {
        // The work runs in ApplyWallpaperTask on ThreadPool instead of on the UI thread.
        ThreadPool.execute(new ApplyWallpaperTask(this, filePath, context));
    }

    private void shareWallpaper() {
        long curTime = System.currentTimeMillis();

        // At most one share task per 1000 ms; the timestamp advances even when there is no file to
        // share.
        if (curTime - mLastShareTime > 1000) {
            mLastShareTime = curTime;

            if (mImageUri != null) {
                ThreadPool.execute(new ShareTask(this));
            }
        }
    }

    private void deleteWallpaper() {
        if (mCurItem != null) {
            // While this item's wallpaper is being applied, the tap is ignored without any
            // message.
            if (mLockId != mCurItem.id) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.deleting_wallpaper_dlg_title)
                        .setMessage(R.string.deleting_wallpaper_dlg_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.deleting_wallpaper_dlg_ok, new DeleteWallpaperListener(this))
                        .setNegativeButton(R.string.deleting_wallpaper_dlg_cancel, new DeleteCancelListener(this));
                AlertDialog dlgAlert = alert.create();
                dlgAlert.show();
            }
        }
    }

    /**
     * Type 1 announces the start of an apply, 2 success and 3 failure; 2 and 3 also release
     * mLockId, and other values show nothing.
     */
    final void showMessage(int type) {
        int msgId = 0;

        switch (type) {
            case 1:
                // set wallpaper
                msgId = R.string.wallpaper_set_wallpaper;
                break;

            case 2:
                msgId = R.string.wallpaper_set_success;
                mLockId = -1;
                break;

            case 3:
                msgId = R.string.wallpaper_set_failed;
                mLockId = -1;
                break;

            default:
                break;
        }

        if (msgId != 0) {
            // Toast failures are caught and only printed, so showMessage never throws from here.
            try {
                ToastUtils.show(getApplicationContext(), msgId, Toast.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so wallpaper-changed broadcasts are received only
        // while the screen is in the foreground.
        registerReceiver(mWallpaperChangedReceiver, mWallpaperChangedFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", mCurPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mWallpaperChangedReceiver);
    }

    @Override
    protected void onStop() {
        // The image cache is emptied each time the activity stops.
        mImageCache.clearCache();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit, including the back button through closeActivity, reports RESULT_OK;
        // WallpaperManagerActivity checks isChange to decide whether to reload.
        setResult(RESULT_OK, new Intent().putExtra("isChange", mChanged));
        super.finish();
    }

    private int getLoopOffset() {
        // Largest multiple of the item count not above 5000; e.g., 7 items give (5000 / 7) * 7 =
        // 714 * 7 = 4998, so virtual page 4998 is list index 0.
        return looping ? (5000 / getItemCount()) * getItemCount() : 0;
    }

    private int getItemCount() {
        if (itemCount < 0) {
            itemCount = mItems.size();
        }

        return itemCount;
    }

    public int toVirtualPosition(int position) {
        // Maps a list index to a virtual page; without looping the index is used unchanged.
        return looping ? getLoopOffset() + (position % getItemCount()) : position;
    }
}
