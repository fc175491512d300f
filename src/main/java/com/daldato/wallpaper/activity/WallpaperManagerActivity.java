/*
 * Lists downloaded wallpapers in a three-column grid, or shows a message when storage is missing
 * or there are none. downloadItems is the shared list: reloadItems rebuilds it from
 * DownloadManager's type-4 items, deletes records whose files are gone, then scanWallpapers
 * appends images found in two storage folders. The grid adapter and the click and scroll listeners
 * all read it from this activity. WallpaperDownloadReceiver, registered only between onResume and
 * onPause, feeds mergeNewItems. Returning from the detail screen reloads only when it reports
 * isChange, and leaving this screen reopens DXWallpaperActivity.
 */
package com.daldato.wallpaper.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.common.stat.StatAgent;
import com.daldato.downloadmgr.DownloadConfig;
import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.FileUtils;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.ImageCache;
import com.daldato.wallpaper.image.ImageCacheParams;
import com.daldato.wallpaper.image.ImageWorker;
import com.daldato.wallpaper.image.ThumbnailFetcher;
import com.daldato.wallpaper.view.DXHotTopBar;

import java.io.File;
import java.util.ArrayList;

public class WallpaperManagerActivity extends Activity {

    DXHotTopBar topBar;
    TextView emptyView;
    GridView gridView;

    WallpaperGridAdapter gridAdapter;
    ArrayList downloadItems;

    ImageWorker imageLoader;
    ImageCache imageCache;

    /**
     * Updated by WallpaperScrollListener and passed with every thumbnail load by the grid adapter.
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    WallpaperDownloadReceiver wallpaperReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_manager_activity);

        //get memory size to set cache size
        final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();

        ImageCacheParams cacheParams = new ImageCacheParams();
        // A third of the memory class in bytes; e.g., 48 MB gives 1024 * 1024 * 48 / 3 =
        // 16,777,216 bytes.
        cacheParams.maxSize = 1024 * 1024 * memClass / 3;
        imageCache = new ImageCache(this, cacheParams);

        imageLoader = new ThumbnailFetcher(this);
        imageLoader.setLoadingImage(R.drawable.loading_bg);
        imageLoader.setImageCache(imageCache);

        wallpaperReceiver = new WallpaperDownloadReceiver(this);
        StatAgent.init();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // Request 100 returns an intent that is launched as it is.
                        startActivity(data);
                    }
                    break;

                case 1000:
                    // when back from detail activity, reload downloaded items
                    if (data.getBooleanExtra("isChange", false)) {
                        if (AppUtils.isExternalStorageMounted()) {
                            if (AppConfig.debugMode) Log.d("DXHOT3", "isChange....");
                            reloadItems();
                            // Only the empty case changes the view state here; with items the grid
                            // keeps its current visibility.
                            if (downloadItems != null && downloadItems.size() == 0) {
                                setViewState(30);
                            }
                        } else {
                            setViewState(20);
                            Toast.makeText(this, R.string.sdcard_is_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 10 shows the grid, 20 the storage-unavailable text and 30 the no-wallpapers text; any other
     * value behaves like 10.
     */
    private void setViewState(int state) {
        switch (state) {
            case 10:
                gridView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;

            case 20:
                // sdcard unavailable
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.sdcard_is_unavailable);
                break;

            case 30:
                // no wallpapers
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.you_have_no_downloaded_wallpaper);
                break;

            default:
                gridView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
        }
    }

    private void initViews() {
        topBar = (DXHotTopBar) this.findViewById(R.id.wall_paper_head);
        topBar.setActivity(this);
        topBar.bind(-1, this.getResources().getString(R.string.wall_paper_head_title), "", "", false, true);

        emptyView = (TextView) findViewById(R.id.empty_view);

        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridAdapter = new WallpaperGridAdapter(this);

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new WallpaperItemClickListener(this));
        gridView.setOnScrollListener(new WallpaperScrollListener(this));

        // Three square cells across the screen width minus 16 dp of margin; e.g., 1080 px at 3x
        // density gives (1080 - 48) / 3 = 344 px. The adapter reads this value for every new
        // ThumbView.
        AppConfig.thumbnailSize = (AppUtils.getScreenWidth(getApplicationContext()) - AppUtils.dpToPx(getApplicationContext(), 16)) / 3;

        reloadItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isExternalStorageMounted()) {
            reloadItems();
            if (downloadItems != null && downloadItems.size() == 0) {
                setViewState(30);
            } else {
                setViewState(10);
            }
        } else {
            setViewState(20);
        }
        // Registered only while in the foreground, matching the unregister in onPause.
        registerReceiver(wallpaperReceiver, new IntentFilter("android.intent.action.dianxin.DOWNLOAD_SUCCESS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStop() {
        imageCache.clearCache();
        super.onStop();
    }

    private void reloadItems() {
        downloadItems = DownloadManager.getInstance().getDownloadedItems(4);

        // Walks backwards so that remove(i) doesn't shift indices still to be visited; an entry
        // with no path or a missing file is deleted from DownloadManager and dropped.
        for (int i = downloadItems.size() - 1; i >= 0; i--) {
            String localPath = ((DownloadItem) downloadItems.get(i)).path;
            if (localPath != null) {
                if (!(new File(localPath)).exists()) {
                    removeItem((DownloadItem) downloadItems.get(i));
                    downloadItems.remove(i);
                }
            } else {
                removeItem((DownloadItem) downloadItems.get(i));
                downloadItems.remove(i);
            }
        }
        // Folder images are appended after the download records, skipping paths already in the
        // list.
        scanWallpapers(downloadItems);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless external storage is mounted; otherwise deletes the record by id and the
     * cached thumbnail, named by the path's String.hashCode under the download folder's thumb/
     * directory.
     */
    private void removeItem(DownloadItem item) {
        if (AppUtils.isExternalStorageMounted()) {
            DownloadInfo info = new DownloadInfo();
            info.setId(item.id);
            DownloadManager.getInstance().delete(info);
            String thumbPath = item.path == null ? null : Environment.getExternalStorageDirectory()
                    + DownloadConfig.downloadDir
                    + "thumb/" + item.path.hashCode();

            if (thumbPath != null && new File(thumbPath).exists()) {
                FileUtils.deleteFile(thumbPath);
            }
        }
    }

    void mergeNewItems(Parcelable[] newItems) {
        synchronized (downloadItems) {
            reloadItems();
            // Only the oldLen entries from the reload are searched, so new items are compared with
            // the reloaded list, not with each other.
            int oldLen = downloadItems.size();

            // Goes from the last new item to the first and inserts each at index 0, so the list
            // starts with newItems in their original order; e.g., new [A, B] gives [A, B, old...].
            for (int i = (newItems.length - 1); i >= 0; i--) {
                if (AppConfig.debugMode)
                    Log.i("ZQX", "New Item: " + ((DownloadItem) newItems[i]).path);

                // New items without a path are skipped.
                if (((DownloadItem) newItems[i]).path != null) {
                    boolean found = false;
                    for (int j = 0; j < oldLen; j++) {
                        if (((DownloadItem) downloadItems.get(j)).path.equals(((DownloadItem) newItems[i]).path)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        downloadItems.add(0, newItems[i]);
                    }
                }
            }

            gridAdapter.notifyDataSetChanged();
            // The grid gives way to the no-wallpapers text while empty; new items bring it back.
            if (downloadItems.size() > 0) {
                setViewState(10);
            }
        }
    }

    /**
     * Images from the dxcontent folder are added before those from the hidden .dxcontent folder;
     * both add only paths not yet in items.
     */
    public static void scanWallpapers(ArrayList items) {
        addDownloadedImages(items);

        addImagesFromDirectory(items);
    }

    /**
     * Uses an ImageFileFilter with an empty list, so every image name in .dxcontent/images
     * qualifies; the files are reversed, and each path not already in items is appended.
     */
    private static void addImagesFromDirectory(ArrayList items) {
        File file;
        File[] files = null;

        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.dxcontent/images/";

        file = new File(baseDir);
        if (file.isDirectory()) {
            files = file.listFiles(new ImageFileFilter(new ArrayList()));
        }

        if (files != null && files.length > 0) {
            files = reverseFiles(files);
            // An empty list skips the path comparison and takes every file.
            if (items.size() > 0) {
                for (int i = 0; i < files.length; i++) {
                    boolean newFile = true;
                    for (int j = 0; j < items.size(); j++) {
                        if (((DownloadItem) items.get(j)).path.equals(
                                files[i].getAbsolutePath())) {
                            newFile = false;
                            break;
                        }
                    }
                    if (newFile) {
                        DownloadItem item = new DownloadItem();
                        item.path = files[i].getAbsolutePath();
                        items.add(item);
                    }
                }
            } else {
                for (int i = 0; i < files.length; i++) {
                    DownloadItem item = new DownloadItem();
                    item.path = files[i].getAbsolutePath();
                    items.add(item);
                }

            }
        }
    }

    /**
     * Reverses in place and returns the same array; e.g., [a, b, c] becomes [c, b, a], with the
     * middle element of an odd length left where it is.
     */
    private static File[] reverseFiles(File[] files) {
        for (int i = 0; i < files.length / 2; ++i) {
            File tmp = files[i];
            files[i] = files[files.length - 1 - i];
            files[files.length - 1 - i] = tmp;
        }
        return files;
    }

    private static void addDownloadedImages(ArrayList items) {
        File file;
        File[] downloadedImgs = null;
        String path;
        ArrayList downloadedItems;

        // This folder name has no leading dot, unlike the .dxcontent folder scanned in
        // addImagesFromDirectory; both folders are scanned.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dxcontent/images/";
        file = new File(path);
        // Pending type-4 items go to ImageFileFilter, which rejects the files they are still
        // writing.
        downloadedItems = DownloadManager.getInstance().getPendingItems(4);
        if (file.isDirectory()) {
            downloadedImgs = file.listFiles(new ImageFileFilter(downloadedItems));
        }
        if (downloadedImgs != null && downloadedImgs.length > 0) {
            // The return value isn't needed because the array is reversed in place.
            reverseFiles(downloadedImgs);
            if (items.size() > 0) {
                for (int i = 0; i < downloadedImgs.length; i++) {
                    boolean newFile = true;
                    for (int j = 0; j < items.size(); j++) {
                        if (((DownloadItem) items.get(j)).path.equals(downloadedImgs[i].getAbsolutePath())) {
                            newFile = false;
                            break;
                        }
                    }
                    if (newFile) {
                        DownloadItem item = new DownloadItem();
                        item.path = downloadedImgs[i].getAbsolutePath();
                        items.add(item);
                    }
                }
            } else {
                for (int i = 0; i < downloadedImgs.length; i++) {
                    DownloadItem item = new DownloadItem();
                    item.path = downloadedImgs[i].getAbsolutePath();
                    items.add(item);
                }

            }
        }
    }

    @Override
    public void finish() {
        // super.finish() runs first, then DXWallpaperActivity is brought back: CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance after clearing activities above it, and it
        // receives need_plash false.
        super.finish();
        Intent intent = new Intent();
        intent.setClass(this, DXWallpaperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("need_plash", false);
        startActivity(intent);
    }
}
