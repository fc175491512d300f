/*
 * Checks the grid that lists wallpaper files from a visible and a hidden folder under external
 * storage. The first test builds the expected order itself, walking each folder's listing
 * backwards with the visible folder first. It then waits for the background thumbnails and checks
 * their sizes, their cache files and the main screen started on finish. The second test moves
 * through the unmounted, empty and filled states by toggling storage and pausing and resuming. It
 * also sends a download-success broadcast that brings the grid back with the new file first.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.os.*;

import com.daldato.downloadmgr.*;
import com.daldato.downloadmgr.provider.Downloads;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;

import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** The grid of the wallpapers on the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperManagerActivityTest extends WallpaperTestBase {
    @Test
    public void gridShowsImagesWithSquareThumbnailsAndBackGoesToMain() throws Exception {
        // The hidden folder .dxcontent is separate from the visible dxcontent folder that holds
        // images and thumb.
        File hidden = new File(ext, ".dxcontent/images");
        // notes.txt is written as an image but must be left out by its extension; b.JPG checks
        // that an upper-case extension still counts.
        for (String name : new String[] {"a.jpg", "b.JPG", "c.png", "notes.txt"}) {
            image(images, name, 64, 48, Color.RED);
        }
        // d gets a ready-made 8x8 thumbnail keyed by the hash of its path, so its cached height
        // stays 8 while the others are made at AppConfig.thumbnailSize.
        File d = image(hidden, "d.jpg", 64, 48, Color.RED);
        // A download still running writes into the folder: it is not shown.
        hold(image(images, "partial.jpg", 64, 48, Color.BLACK), Downloads.STATUS_RUNNING);
        // A thumbnail made before is reused as it is.
        image(new File(ext, "dxcontent/thumb"), "" + d.getAbsolutePath().hashCode(), 8, 8, Color.CYAN);
        // Expected paths match a-d with jpg, JPG or png, which leaves out notes.txt and the
        // running partial.jpg; each folder's listing is taken in reverse.
        List<Object> expected = new ArrayList<>();
        for (File dir : new File[] {images, hidden}) {
            File[] files = dir.listFiles((f, n) -> n.matches("[a-d]\\.(jpg|JPG|png)"));
            for (int i = files.length - 1; i >= 0; i--) {
                expected.add(files[i].getAbsolutePath());
            }
        }
        // That is a, b and c in images plus d in the hidden folder.
        assertEquals(4, expected.size());

        WallpaperManagerActivity grid = startGrid().get();
        assertEquals(expected, paths(grid.downloadItems));
        assertShows(grid, 0);
        // Thumbnails load in the background, so the test waits until every path has a cached
        // bitmap.
        waitUntil(() -> expected.stream().allMatch(p -> grid.imageCache.getBitmapFromCache((String) p) != null));
        for (Object p : expected) {
            Bitmap shown = grid.imageCache.getBitmapFromCache((String) p);
            File thumb = new File(ext, "dxcontent/thumb/" + p.hashCode());
            assertEquals(p.equals(d.getAbsolutePath()) ? 8 : AppConfig.thumbnailSize, shown.getHeight());
            assertEquals(shown.getHeight(), shown.getWidth());
            // The thumbnail file on disk has the cached bitmap's width, so every shown thumbnail
            // is also saved.
            assertEquals(shown.getWidth(), BitmapFactory.decodeFile(thumb.getPath()).getWidth());
        }

        grid.finish(); // what Back calls (Robolectric's onBackPressed skips it)
        Intent main = shadowOf(grid).getNextStartedActivity();
        assertEquals(DXWallpaperActivity.class.getName(), main.getComponent().getClassName());
        // The default here is true, so the assert proves the extra was put as false.
        assertFalse(main.getBooleanExtra("need_plash", true));
    }

    @Test
    public void emptyAndUnmountedStatesThenNewDownloadsComeFirst() throws Exception {
        // The grid starts unmounted with two stale records: one for a file never written and one
        // with a null path.
        mount(false);
        // The record of a file that is gone is dropped once storage is back.
        hold(new File(images, "gone.jpg"), Downloads.STATUS_SUCCESS);
        hold(null, Downloads.STATUS_SUCCESS); // and so is one without a path
        ActivityController<WallpaperManagerActivity> c = startGrid();
        WallpaperManagerActivity grid = c.get();
        assertShows(grid, R.string.sdcard_is_unavailable);
        mount(true);
        // Pausing then resuming makes the grid check storage again.
        c.pause().resume();
        assertShows(grid, R.string.you_have_no_downloaded_wallpaper);
        // Both stale records were removed from the provider once storage came back.
        assertTrue(DownloadManager.getInstance().getDownloadedItems(4).isEmpty());

        // A download that ends while the empty text shows brings the grid back, new items first.
        File old = image(images, "old.jpg", 64, 48, Color.RED);
        DownloadItem item = new DownloadItem();
        // The new file lives in dxcontent/files, outside the scanned folders, so it can only
        // appear through the broadcast's item.
        item.path = image(new File(ext, "dxcontent/files"), "new.jpg", 64, 48, Color.BLUE).getAbsolutePath();
        ctx.sendBroadcast(new Intent("android.intent.action.dianxin.DOWNLOAD_SUCCESS")
                .putExtra("download_item", new Parcelable[] {item}));
        ShadowLooper.idleMainLooper();
        // The broadcast item comes first, ahead of the older scanned file.
        assertEquals(List.of(item.path, old.getAbsolutePath()), paths(grid.downloadItems));
        assertShows(grid, 0);

        mount(false);
        c.pause().resume();
        assertShows(grid, R.string.sdcard_is_unavailable);
        mount(true);
        c.pause().resume();
        assertShows(grid, 0);
    }
}
