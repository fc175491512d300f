package com.daldato.wallpaper.activity;

import com.daldato.downloadmgr.DownloadItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Accepts image file names (.jpg, .png, .bmp or .jpeg, any case) of files other than the local
 * file of any given item.
 */
public final class ImageFileFilter implements FilenameFilter {

    final ArrayList existingItems;

    public ImageFileFilter(ArrayList existingItems) {
        this.existingItems = existingItems;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean accepted;

        for (Object obj : existingItems) {
            DownloadItem item = (DownloadItem) obj;
            // Null items and items with null paths are skipped rather than matched.
            if (item != null && item.path != null) {
                if (item.path.equals(new File(dir, filename).getAbsolutePath())) {
                    return false;
                }
            }
        }
        String lcName = filename.toLowerCase();
        accepted = lcName.endsWith(".jpg") || lcName.endsWith(".png")
                || lcName.endsWith(".bmp") || lcName.endsWith(".jpeg");
        return accepted;
    }
}
