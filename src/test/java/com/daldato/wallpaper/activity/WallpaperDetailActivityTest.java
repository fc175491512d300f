/*
 * Checks the detail pager reached by tapping an item in the grid. tap idles the grid, clicks a
 * position and stores the started intent in opened, so a result can later be delivered back
 * against it. It then builds the detail screen from that intent. The cases are a looping pager
 * over three plain files that sets a double-width wallpaper, and files held in the download
 * provider that can be shared and deleted. Deleting the last held file closes the screen and
 * reloads the grid. A final case covers an unreadable file and an intent-less launch that gives an
 * empty pager.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.provider.Downloads;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.AppUtils;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

/** The detail pager of a wallpaper on the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperDetailActivityTest extends WallpaperTestBase {
    /**
     * Intent of the last tap, needed later to hand the detail screen's result back to the grid's
     * request.
     */
    Intent opened;

    /** Taps the grid's item and starts the screen it asks for. */
    WallpaperDetailActivity tap(WallpaperManagerActivity grid, int position) {
        // Runs pending main-looper work before the click so the grid's child views are in place.
        ShadowLooper.idleMainLooper();
        grid.gridView.performItemClick(grid.gridView.getChildAt(position), position, 0);
        opened = shadowOf(grid).getNextStartedActivity();
        assertNotNull(ctx.getPackageManager().resolveActivity(opened, 0));
        return Robolectric.buildActivity(WallpaperDetailActivity.class, opened).setup().get();
    }

    /**
     * Reads the position text, shown as current/total; for example, 3/3 is the last of three
     * items.
     */
    static String counter(Activity a) {
        return ((TextView) a.findViewById(R.id.count_text)).getText().toString();
    }

    @Test
    public void tapOpensLoopingPagerOnTheItemAndSetsWallpaper() throws Exception {
        for (String name : new String[] {"a.jpg", "b.png", "c.jpg"}) {
            image(images, name, 64, 48, Color.RED);
        }
        WallpaperManagerActivity grid = startGrid().get();
        // Position 2 is the last of three, so the counter starts at 3/3.
        WallpaperDetailActivity detail = tap(grid, 2);
        assertEquals("3/3", counter(detail));
        assertEquals(((DownloadItem) grid.downloadItems.get(2)).path, detail.mCurItem.path);
        // Files the download manager does not hold can't be shared or deleted.
        assertFalse(detail.findViewById(R.id.share).isShown() || detail.findViewById(R.id.delete).isShown());
        // Moving one page past the last item shows 1/3, which proves the pager wraps around;
        // moving back restores 3/3.
        int page = detail.mViewPager.getCurrentItem();
        detail.mViewPager.setCurrentItem(page + 1, false);
        assertEquals("1/3", counter(detail));
        detail.mViewPager.setCurrentItem(page, false);
        assertEquals("3/3", counter(detail));

        detail.findViewById(R.id.set_wallaper).performClick();
        // The first toast only says the set has begun; the result arrives later from a background
        // thread.
        assertEquals(ctx.getString(R.string.wallpaper_set_wallpaper), ShadowToast.getTextOfLatestToast());
        WallpaperManager wm = WallpaperManager.getInstance(ctx);
        waitUntil(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap set = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The stored bitmap is twice the screen width and one screen high, whatever the 64x48
        // source size.
        assertEquals(AppUtils.getScreenWidth(ctx) * 2, set.getWidth());
        assertEquals(AppUtils.getScreenHeight(ctx), set.getHeight());
        // The system tells of the change (Robolectric doesn't): the screen shows it.
        ctx.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(ctx.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heldItemsShareAndDeleteUntilTheLastClosesAndTheGridReloads() throws Exception {
        File a = image(images, "a.jpg", 64, 48, Color.RED);
        File b = image(images, "b.jpg", 64, 48, Color.BLUE);
        hold(a, Downloads.STATUS_SUCCESS);
        hold(b, Downloads.STATUS_SUCCESS);
        // b's thumbnail sits in the thumb folder next to images, named by the hash of b's absolute
        // path, so deleting b must remove it too.
        File bThumb = image(new File(images, "../thumb"), "" + b.getAbsolutePath().hashCode(), 8, 8, Color.CYAN);
        WallpaperManagerActivity grid = startGrid().get();
        // b is listed before a, so tapping position 0 opens b and the counter reads 1/2.
        assertEquals(List.of(b.getAbsolutePath(), a.getAbsolutePath()), paths(grid.downloadItems));
        WallpaperDetailActivity detail = tap(grid, 0);
        assertEquals("1/2", counter(detail));

        detail.findViewById(R.id.share).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT; the stream is b's file URI and
        // the text is the app's share text.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(AppConfig.getAppShareText(ctx), send.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(b.exists() || bThumb.exists());
        // After b is deleted, only a remains both on disk and among the provider's downloaded
        // items, and the pager shrinks to 1/1 on a.
        assertEquals(List.of(a.getAbsolutePath()), paths(DownloadManager.getInstance().getDownloadedItems(4)));
        assertEquals("1/1", counter(detail));
        assertEquals(a.getAbsolutePath(), detail.mCurItem.path);

        // Deleting the last item finishes the screen with RESULT_OK and isChange true; handing
        // that result to the grid makes it show the empty text.
        detail.findViewById(R.id.delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra("isChange", false));
        shadowOf(grid).receiveResult(opened, Activity.RESULT_OK, result);
        assertShows(grid, R.string.you_have_no_downloaded_wallpaper);
    }

    @Test
    public void unreadableFileGivesFailureToastOneItemDoesNotLoopAndNoneOpensEmpty() throws Exception {
        images.mkdirs();
        // Bytes that are not an image still become a grid item, and opening it gives a single
        // page.
        Files.write(new File(images, "broken.jpg").toPath(), "not an image".getBytes());
        WallpaperDetailActivity detail = tap(startGrid().get(), 0);
        // One item gives a count of exactly 1, with no extra wrap-around pages.
        assertEquals(1, detail.mPagerAdapter.getCount());

        detail.findViewById(R.id.set_wallaper).performClick();
        String failed = ctx.getString(R.string.wallpaper_set_failed);
        // Decoding fails on a background thread, so the test polls until the failure toast is the
        // latest one.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // Opened with no list while no download is held, the pager is empty.
        WallpaperDetailActivity none = Robolectric.buildActivity(WallpaperDetailActivity.class).setup().get();
        assertEquals(0, none.mPagerAdapter.getCount());
        // Pressing set with no current item must not throw.
        none.findViewById(R.id.set_wallaper).performClick();
    }
}
