/*
 * Sets the system wallpaper from a file path or from one bundled drawable, sized to two screen
 * widths by one screen height. It first reads only the image size. An exact match is passed
 * through untouched; otherwise the image is decoded at a reduced sample size and then scaled to
 * the exact target. Any exception or out-of-memory error ends in the activity's showMessage(3).
 */
package com.daldato.wallpaper.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.daldato.common.util.BitmapUtils;
import com.daldato.common.util.DebugLog;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.image.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ApplyWallpaperTask implements Runnable {
    final WallpaperDetailActivity activity;
    final String path;
    final Context context;

    ApplyWallpaperTask(WallpaperDetailActivity activity, String path, Context context) {
        this.activity = activity;
        this.path = path;
        this.context = context;
    }

    @Override
    public void run() {
        InputStream is = null;
        try {
            int resId = 0;
            DebugLog.debug("applyWallpaper path is :" + path);
            long start = System.currentTimeMillis();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
            // size can be checked before paying for a full decode.
            opts.inJustDecodeBounds = true;
            // The path "dx_wallpaper01" selects the bundled activity_logo drawable instead of a
            // file, and a nonzero resId marks that case for every later step.
            if ("dx_wallpaper01".equals(path)) {
                resId = R.drawable.activity_logo;
                BitmapFactory.decodeResource(context.getResources(), resId, opts);
            } else {
                BitmapFactory.decodeFile(new File(path).getAbsolutePath(), opts);
            }
            // The target is two screen widths wide and one screen high, for example 1440x1280 on a
            // 720x1280 screen.
            int targetWidth = AppUtils.getScreenWidth(context) * 2;
            int targetHeight = AppUtils.getScreenHeight(context);
            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            WallpaperManager wm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

            DebugLog.debug("targetWidth is :" + targetWidth + " targetHeight is :" + targetHeight
                         + "src width is :" + opts.outWidth + " src height is :" + opts.outHeight);

            // An exact size match lets the raw resource or file bytes go straight to the wallpaper
            // manager, with no decode or scaling.
            if ((targetHeight == srcHeight) && (targetWidth == srcWidth)) {
                if (resId != 0) {
                    wm.setResource(resId);
                } else {
                    is = new FileInputStream(new File(path));
                    wm.setStream(is);
                }
                DebugLog.debug("setStream use time is :" + (System.currentTimeMillis() - start));
            } else {
                opts.inJustDecodeBounds = false;
                float startRatio = 1.0f;
                float curRatio = startRatio;
                float scaleDownRatio = 0.75f;
                // Shrinks in 0.75 steps until both sides fit. Trace with source 2160x1920 and
                // target 1440x1280: 1.0, then 0.75 (1620 is still too wide), then 0.5625
                // (1215x1080 fits).
                while (curRatio * srcWidth > targetWidth || curRatio * srcHeight > targetHeight) {
                    curRatio *= scaleDownRatio;
                }

                try {
                    // Rounds the inverse ratio to an integer sampling step: 1/0.5625 is 1.78, and
                    // adding 0.5 then truncating gives 2. The decoded size is only approximate, so
                    // createScaledBitmap brings it to the exact target.
                    opts.inSampleSize = (int) (1.0f / curRatio + 0.5f);//not exact size, please use BitmapUtils
                    DebugLog.debug("inSampleSize is :" + opts.inSampleSize);
                    Bitmap temp = null;
                    if (resId == 0) {
                        temp = BitmapFactory.decodeFile(path, opts);
                    } else {
                        temp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
                    }
                    DebugLog.debug("decodeFile : use time is :" + (System.currentTimeMillis() - start));
                    Bitmap scaledTemp = BitmapUtils.createScaledBitmap(temp, targetWidth, targetHeight,
                                                    Bitmap.Config.ARGB_8888);
                    DebugLog.debug("createScaledBitmap : use time is :" + (System.currentTimeMillis() - start));
                    wm.setBitmap(scaledTemp);
                    DebugLog.debug("setBitmap : use time is :" + (System.currentTimeMillis() - start));
                    // Both bitmaps are recycled only after setBitmap has returned, since the
                    // manager reads scaledTemp during that call.
                    temp.recycle();
                    scaledTemp.recycle();
                } catch (OutOfMemoryError e) {
                    Log.w("WallpaperDetailActivity",
                            "decodeFile - image too big (OutOfMemoryError), cur scale factor: " + curRatio);
                    activity.showMessage(3);
                }

                DebugLog.debug("end : use time is :" + (System.currentTimeMillis() - start));

            }
        } catch (Exception e) {
            activity.showMessage(3);
            DebugLog.error(e.getMessage());
        } catch (OutOfMemoryError e) {
            activity.showMessage(3);
            DebugLog.error(e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
