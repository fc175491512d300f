/*
 * Sets the device wallpaper from a drawable resource or an image file, chosen by whether
 * resourceId is non-zero, and runs as a Runnable. It reads only the image bounds first. An image
 * exactly twice the screen width by the screen height goes to the wallpaper manager unchanged; any
 * other size is decoded with a sample size and scaled to that target. Exceptions and out-of-memory
 * failures are logged and shown as an image-too-big toast instead of propagating.
 */
package com.daldato.wallpaper.image;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.daldato.common.util.BitmapUtils;
import com.daldato.common.util.DebugLog;
import com.daldato.common.util.ToastUtils;
import com.daldato.wallpaper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class WallpaperApplier implements Runnable {

    final String path;
    final int resourceId;
    final Context context;

    WallpaperApplier(String path, int resourceId, Context context) {
        this.path = path;
        this.resourceId = resourceId;
        this.context = context;
    }

    @Override
    public void run() {
        InputStream streamIn = null;
        try {
            DebugLog.debug("applyWallpaper path is :" + path);

            long start = System.currentTimeMillis();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            // A non-zero resourceId takes precedence, and path is then not read.
            if (resourceId != 0) {
                BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
            } else {
                BitmapFactory.decodeFile(new File(path).getAbsolutePath(), opts);
            }

            // the target width is twice the screen width
            int targetWidth = AppUtils.getScreenWidth(context) * 2;
            int targetHeight = AppUtils.getScreenHeight(context);

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;

            float scaleFactor = 1;

            WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

            DebugLog.debug("targetWidth is :" + targetWidth + " targetHeight is :" + targetHeight + "src width is :" + opts.outWidth + " src height is :" + opts.outHeight);

            boolean doScale = false;

            // A mismatch in either dimension, larger or smaller, takes the scaling path.
            if (targetHeight != srcHeight || targetWidth != srcWidth) {
                doScale = true;
            }

            if (!doScale) {
                if (resourceId != 0) {
                    wallpaperManager.setResource(resourceId);
                } else {
                    streamIn = new FileInputStream(new File(path));
                    // The stream stays open until the finally block closes it.
                    wallpaperManager.setStream(streamIn);
                }

                DebugLog.debug("setStream use time is :" + (System.currentTimeMillis() - start));
            } else {
                opts.inJustDecodeBounds = false;

                // Shrinks by 0.75 per step until both sides fit. For example, a 720x1280 screen
                // gives a 1440x1280 target, and a 4000x3000 image passes 0.75, 0.5625 and 0.421875
                // before stopping at 0.31640625, which is about 1266x949.
                while (srcWidth * scaleFactor > targetWidth || srcHeight * scaleFactor > targetHeight) {
                    scaleFactor *= 0.75f;
                }

                try {
                    // Rounds the reciprocal to the nearest integer: 1/0.31640625 is about 3.16,
                    // giving 3, and a factor left at 1 gives 1.
                    opts.inSampleSize = (int) (1f / scaleFactor + 0.5f);
                    DebugLog.debug("inSampleSize is :" + opts.inSampleSize);

                    Bitmap bitmap;
                    if (resourceId == 0) {
                        bitmap = BitmapFactory.decodeFile(path, opts);
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
                    }
                    DebugLog.debug("decodeFile : use time is :" + (System.currentTimeMillis() - start));

                    Bitmap newBitmap = BitmapUtils.scaleBitmap(bitmap, targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    DebugLog.debug("createScaledBitmap : use time is :" + (System.currentTimeMillis() - start));
                    wallpaperManager.setBitmap(newBitmap);
                    DebugLog.debug("setBitmap : use time is :" + (System.currentTimeMillis() - start));
                    // Both bitmaps are recycled only after setBitmap has received the scaled one.
                    bitmap.recycle();
                    newBitmap.recycle();
                } catch (OutOfMemoryError error) {
                    DebugLog.error("decodeFile - image too big (OutOfMemoryError), cur scale factor: " + scaleFactor);
                    ToastUtils.showToast(context, R.string.image_too_big, Toast.LENGTH_SHORT);
                }

                DebugLog.debug("end : use time is :" + (System.currentTimeMillis() - start));
            }

        } catch (Exception e) {
            // A FileNotFoundException from opening path, or any other exception, ends here with
            // the same toast as an out-of-memory failure.
            ToastUtils.showToast(context, R.string.image_too_big, Toast.LENGTH_SHORT);
            DebugLog.error(e.getMessage());
        } catch (OutOfMemoryError oom) {
            ToastUtils.showToast(context, R.string.image_too_big, Toast.LENGTH_SHORT);
            DebugLog.error(oom.getMessage());
        } finally {
            if (streamIn != null) {
                try {
                    streamIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
