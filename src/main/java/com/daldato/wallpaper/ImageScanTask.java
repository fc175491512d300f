/*
 * Registers images left in the hidden .dxcontent/images directory on external storage with the
 * media store, inserting one row per file and then requesting a media scan of each new entry. It
 * runs once on a pool thread, posted from DXWallpaperApplication.onCreate.
 */
package com.daldato.wallpaper;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldato.wallpaper.activity.ImageFileFilter;
import com.daldato.wallpaper.image.Prefs;

import java.io.File;
import java.util.ArrayList;

class ImageScanTask implements Runnable {
    final DXWallpaperApplication application;

    ImageScanTask(DXWallpaperApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        // The flag is cleared before scanning, so a scan that finds nothing or fails part way is
        // not repeated on later launches.
        Prefs.putBoolean(application, "new_path", false);

        File oldPath =
                new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/.dxcontent/images/");

        if (oldPath.exists()) {
            File[] images = oldPath.listFiles(new ImageFileFilter(new ArrayList()));

            // listFiles returns null when the path is not a readable directory, so both null and
            // empty results skip the loop.
            if ((images != null) && (images.length > 0)) {
                // Any exception leaves the loop, and files after the failing one are not inserted.
                try {
                    for (File file : images) {
                        ContentValues values = new ContentValues(2);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                        Uri uri =
                                application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
