/*
 * Decodes a downloaded item's local file into a bitmap for the image worker, shrinking it by a
 * whole multiple of the screen width. It returns null when the item, its path or the file is
 * missing, or when decoding fails.
 */
package com.daldato.wallpaper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldato.common.util.DebugLog;
import com.daldato.downloadmgr.DownloadItem;

import java.io.File;

public class ThumbnailLoader extends ImageWorker {
    public ThumbnailLoader(Context context) {
        super(context);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // data must be a DownloadItem or null; any other type throws ClassCastException here.
        return decodeThumbnail((DownloadItem) data);
    }

    private Bitmap decodeThumbnail(DownloadItem item) {
        Bitmap bitmap = null;

        if (item != null && item.path != null) {
            String path = item.path;
            File file = new File(path);
            if (file.exists()) {
                try {
                    String absolutePath = file.getAbsolutePath();

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(absolutePath, opts);

                    // Integer ratio of image width to screen width: 2160 on a 1080 screen gives 2,
                    // while 1000 gives 0, which the decoder treats like 1.
                    opts.inSampleSize = opts.outWidth / AppUtils.getScreenWidth(context);
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(absolutePath, opts);
                } catch (Exception e) {
                    DebugLog.error(e.getMessage());
                } catch (OutOfMemoryError oom) {
                    DebugLog.error(oom.getMessage());
                }
            }
        }

        return bitmap;
    }

}
