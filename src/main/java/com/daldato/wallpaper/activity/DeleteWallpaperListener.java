package com.daldato.wallpaper.activity;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.daldato.downloadmgr.DownloadConstants;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.FileUtils;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.wallpaper.config.AppConfig;

/**
 * Deletes the current wallpaper's download record, image file and thumbnail, then brings the
 * detail pager up to date.
 */
class DeleteWallpaperListener implements DialogInterface.OnClickListener {

    DeleteWallpaperListener(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    final WallpaperDetailActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        long id = activity.currentItem.id;
        // A negative id skips everything, including the file deletes.
        if (id >= 0) {
            DownloadInfo di = new DownloadInfo();
            di.setId(id);
            DownloadManager.getInstance().delete(di);

            String delFile = activity.currentItem.path;
            // The thumbnail file is named by the image path's hashCode under the thumb folder.
            String delThumb = Environment.getExternalStorageDirectory()
                    + DownloadConstants.BASE_DIR + "thumb/"
                    + activity.currentItem.path.hashCode();
            FileUtils.deleteFile(delFile);
            FileUtils.deleteFile(delThumb);

            if (AppConfig.debugMode) {
                Log.d("WallpaperDetailActivity", "delete wallpaper"
                        + " path is :" + delFile + " thumbPath is : "
                        + delThumb);
            }
            activity.changed = true;
            // Deleting the last remaining item closes the screen instead of leaving an empty
            // pager.
            if (activity.items.size() == 1) {
                activity.finish();
            } else {
                activity.items.remove(activity.currentItem);
                activity.itemCount = -1;

                // The adapter is notified only after the list shrinks, since pages are rebuilt
                // from items.
                activity.pagerAdapter.notifyDataSetChanged();

                // Steps back one so the pager lands on the item before the deleted one; this is -1
                // when the first item was deleted.
                activity.currentPosition--;

                if (!activity.looping) {
                    if (activity.currentPosition == -1) {
                        activity.showItem(0);
                    }

                    if (activity.currentPosition != (activity.items.size() - 1)) {
                        activity.viewPager
                                .setCurrentItem(activity.currentPosition);
                    }
                } else {
                    if (AppConfig.debugMode) {
                        Log.d("WallpaperDetailActivity",
                                "after delete position is :"
                                        + activity.currentPosition);
                    }
                    // A deleted first item (-1) maps to item 0 before it is converted to a virtual
                    // pager position.
                    int mapPosition = activity.currentPosition == -1 ? 0
                            : activity.currentPosition;

                    mapPosition = activity.toVirtualPosition(mapPosition);

                    activity.viewPager.setCurrentItem(mapPosition, false);
                    activity.showItem(mapPosition);
                }
            }
        }
    }

}
