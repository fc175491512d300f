/*
 * An ImageWorker whose background step yields a square thumbnail for a DownloadItem. It first
 * looks in the download directory's thumb/ folder on external storage for a file named by the item
 * path's hash code and decodes it if found. Otherwise it downsamples the original, center-crops it
 * to AppConfig.thumbnailSize, saves it there as PNG and records the location in item.thumbPath.
 * With external storage unmounted it yields null, so no image is set.
 */
package com.daldato.wallpaper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.daldato.downloadmgr.DownloadConfig;
import com.daldato.downloadmgr.DownloadItem;
import com.daldato.wallpaper.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ThumbnailFetcher extends ImageWorker {

    public ThumbnailFetcher(Context context) {
        super(context);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        if (AppConfig.debugMode) {
            Log.d("ImageFetcher", "processBitmap - " + ((DownloadItem) data).name);
        }
        return loadThumbnail((DownloadItem) data);
    }

    /**
     * 加载缩略图
     * 
     * @param item DownloadItem实例
     * @return 缩略图, 外部存储不可用时为null
     */
    private Bitmap loadThumbnail(DownloadItem item) {
        if (AppConfig.debugMode) {
            Log.i("ZQX", "Path: " + item.path + "          thumbPath: " + item.thumbPath);
            Log.i("ZQX", "-----" + new File(item.path).getAbsolutePath());
            Log.i("ZQX", "=====" + item.path);
        }

        Bitmap bitmap = null;
        if (AppUtils.isExternalStorageMounted()) {
            // Same location createThumbnail writes to, so a thumbnail made once is decoded
            // directly on later loads.
            String path = Environment.getExternalStorageDirectory() + DownloadConfig.downloadDir + "thumb/"
                    + item.path.hashCode();

            File file = new File(path);
            if (file.exists()) {
                // Set before decoding because decodeThumbnailFile reads the path from the item.
                item.thumbPath = file.getAbsolutePath();
                bitmap = decodeThumbnailFile(item);
            } else {
                bitmap = createThumbnail(item);
            }
        }

        return bitmap;
    }

    /**
     * 从缩略图文件加载Bitmap.
     * 
     * @param item DownloadItem实例.
     * @return Bitmap
     */
    private Bitmap decodeThumbnailFile(DownloadItem item) {
        return BitmapFactory.decodeFile(item.thumbPath);
    }

    /**
     * 创建缩略图
     * 
     * @param item DownloadItem实例
     */
    private Bitmap createThumbnail(DownloadItem item) {
        Bitmap bitmap = null;
        ByteArrayOutputStream bos = null;
        FileOutputStream out = null;
        FileInputStream inputStream = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), DownloadConfig.downloadDir + "thumb/");
            // A plain file occupying the folder's name is removed so mkdirs can create the
            // directory.
            if (!dir.exists() || !dir.isDirectory()) {
                if (dir.isFile()) {
                    dir.delete();
                }
                dir.mkdirs();
            }
            String name = null;

            // 缩略图边长
            int size = AppConfig.thumbnailSize;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.path, opts);

            // 计算图片缩放比例
            final int sampleSize = opts.outHeight / size;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize; // 高度缩放比例
            // RGB_565 uses two bytes per pixel instead of four and drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap srcBitmap = BitmapFactory.decodeFile(item.path, opts);

            // 缩略图处理成正方形的.截图时采用中心截取
            Bitmap thumb = centerCropBitmap(srcBitmap, size);
            srcBitmap.recycle();
            srcBitmap = null;
            // If storage was unmounted meanwhile, the thumbnail is still returned but not saved,
            // and thumbPath is left unchanged.
            if (AppUtils.isExternalStorageMounted()) {
                name = item.path.hashCode() + "";
                File file = new File(dir, name);
                if (file.exists()) {
                    file.delete();
                }

                bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                thumb.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] data = bos.toByteArray();
                out = new FileOutputStream(file);
                out.write(data);

                item.thumbPath = Environment.getExternalStorageDirectory() + DownloadConfig.downloadDir + "thumb/" + name;
            }
            // Assigned only after the file write, so an exception or OutOfMemoryError earlier is
            // logged and the result stays null.
            bitmap = thumb;
        } catch (Exception e) {
            Log.w("ImageFetcher", e);
        } catch (OutOfMemoryError oom) {
            Log.w("ImageFetcher", oom);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
                Log.w("ImageFetcher", ignored);
            }

            // Each stream is closed in its own try so one failed close does not skip the others.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                Log.w("ImageFetcher", ignored);
            }

            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ignored) {
                Log.w("ImageFetcher", ignored);
            }
        }
        return bitmap;
    }

    /**
     * 截图时采用中心截取
     * 
     * @param bitmap 原图
     * @param pixel 目标边长
     * @return 正方形的Bitmap
     */
    private Bitmap centerCropBitmap(Bitmap bitmap, int pixel) {
        // Scales both axes by pixel / h so the height becomes pixel, then cuts a pixel-wide square
        // from the horizontal middle. Example: 400 x 240 with pixel 200 scales by about 0.833 to
        // about 333 x 200, x = (333 - 200) / 2 = 66, keeping columns 66 to 265.
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) pixel / h, (float) pixel / h); // 长和宽放大缩小的比例
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        int scaledWidth = scaled.getWidth(); // 得到图片的宽
        int x = (scaledWidth - pixel) / 2;
        return Bitmap.createBitmap(scaled, x, 0, pixel, pixel, null, false);
    }
}
