/*
 * Confirm handler that deletes the wallpaper currently shown in the detail activity. It removes
 * the download record, the image file and its thumbnail, then updates the activity's item list and
 * pager. It reads and writes the activity's fields directly, so the current item, list, position
 * and looping flag must already be set when the dialog is clicked.
 */
package com.daldato.wallpaper.activity;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.daldato.downloadmgr.DownloadConfig;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.FileUtils;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.wallpaper.config.AppConfig;

class DeleteWallpaperListener implements DialogInterface.OnClickListener {

    DeleteWallpaperListener(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    final WallpaperDetailActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long id = activity.mCurItem.id;
        // Items with a negative id are left alone: no record or file is deleted and the pager is
        // not touched.
        if (id >= 0) {
            DownloadInfo di = new DownloadInfo();
            di.setId(id);
            DownloadManager.getInstance().delete(di);

            String delFile = activity.mCurItem.path;
            // The thumbnail path is derived, not stored: it sits in the download directory's
            // thumb/ folder and is named by the hash code of the image path.
            String delThumb = Environment.getExternalStorageDirectory()
                    + DownloadConfig.downloadDir + "thumb/"
                    + activity.mCurItem.path.hashCode();
            FileUtils.deleteFile(delFile);
            FileUtils.deleteFile(delThumb);

            if (AppConfig.debugMode) {
                Log.d("WallpaperDetailActivity", "delete wallpaper"
                        + " path is :" + delFile + " thumbPath is : "
                        + delThumb);
            }
            activity.mChanged = true;
            // With only one item left the list would become empty, so the screen closes instead of
            // removing it.
            if (activity.mItems.size() == 1) {
                activity.finish();
            } else {
                activity.mItems.remove(activity.mCurItem);
                activity.itemCount = -1;

                activity.mPagerAdapter.notifyDataSetChanged();

                // Stepping back one keeps the view next to the deleted slot; deleting item 0 gives
                // -1, which both branches below handle.
                activity.mCurPosition--;

                if (!activity.looping) {
                    if (activity.mCurPosition == -1) {
                        activity.showItem(0);
                    }

                    if (activity.mCurPosition != (activity.mItems.size() - 1)) {
                        activity.mViewPager
                                .setCurrentItem(activity.mCurPosition);
                    }
                } else {
                    if (AppConfig.debugMode) {
                        Log.d("WallpaperDetailActivity",
                                "after delete position is :"
                                        + activity.mCurPosition);
                    }
                    // In looping mode -1 is clamped to 0, then mapped to a virtual pager index and
                    // shown without a scroll animation.
                    int mapPosition = activity.mCurPosition == -1 ? 0
                            : activity.mCurPosition;

                    mapPosition = activity.toVirtualPosition(mapPosition);

                    activity.mViewPager.setCurrentItem(mapPosition, false);
                    activity.showItem(mapPosition);
                }
            }
        }
    }

}
