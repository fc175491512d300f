/*
 * Shared base for the wallpaper screen tests under Robolectric. setUp marks external storage
 * mounted and sets ctx, the storage root ext and its dxcontent/images folder. Helpers write real
 * PNG or JPEG files, insert download-provider records, start the grid through the manifest, press
 * dialog buttons and poll for background work. The helpers that drive the UI or wait idle the main
 * looper, so queued callbacks run before the caller asserts.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.os.*;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.provider.Downloads;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Shared set-up of the wallpaper screens' tests: storage mounted, real image files, downloads records. */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperTestBase {
    Context ctx;
    File ext;
    File images;

    @Before
    public void setUp() {
        // Storage is mounted before the paths are read; tests call mount(false) later to simulate
        // removal.
        mount(true);
        ctx = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory().getAbsoluteFile();
        images = new File(ext, "dxcontent/images");
    }

    static void mount(boolean mounted) {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }

    /** The grid shows (text 0), or gives way to the text. */
    void assertShows(WallpaperManagerActivity grid, int text) {
        // Text 0 means the grid is visible and the empty view hidden; any other value is a string
        // resource the empty view must show instead.
        assertEquals(text == 0, grid.gridView.isShown());
        assertEquals(text != 0, grid.emptyView.isShown());
        if (text != 0) {
            assertEquals(ctx.getString(text), grid.emptyView.getText().toString());
        }
    }

    static File image(File dir, String name, int w, int h, int color) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The format is chosen by the .png suffix and anything else is JPEG at quality 90, so
            // a .JPG or .txt name still gets JPEG bytes.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    void hold(File file, int status) {
        ContentValues v = new ContentValues();
        // A null file stores a null DATA column, which gives a record with no path.
        v.put(Downloads.DATA, file == null ? null : file.getAbsolutePath());
        v.put(Downloads.STATUS, status);
        v.put(Downloads.TYPE, Downloads.TYPE_IMAGE);
        ctx.getContentResolver().insert(Downloads.CONTENT_URI, v);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds, running main-looper work between tries
        // so results posted from background threads land; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    ActivityController<WallpaperManagerActivity> startGrid() {
        Intent intent = new Intent(ctx, WallpaperManagerActivity.class);
        // Resolving first fails the test if the manifest doesn't declare the grid.
        assertNotNull(ctx.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(WallpaperManagerActivity.class, intent).setup();
    }

    static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Maps each DownloadItem to its path; an item of another type throws ClassCastException.
     */
    static List<Object> paths(List<?> items) {
        return items.stream().map(i -> ((DownloadItem) i).path).collect(Collectors.toList());
    }
}
