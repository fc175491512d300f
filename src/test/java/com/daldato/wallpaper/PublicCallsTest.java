/*
 * Exercises public entry points of the app one at a time under Robolectric: the two static
 * shortcut installers, DXGallery's fling handling, the click routing of DXWallpaperErrorBar, and
 * UpdateChecker against a LocalServer. Each test builds what it needs itself. The gallery test
 * steps the main looper task by task while the clock moves. The update test reads UpdateChecker's
 * static fields and a stored preference, which keep their values between checks.
 */
package com.daldato.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.daldato.appupdate.UpdateInfo;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.activity.OneKeyChangeWallpaperActivity;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.update.UpdateChecker;
import com.daldato.wallpaper.view.DXGallery;
import com.daldato.wallpaper.view.DXWallpaperErrorBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void shortcutsBroadcastLabelIconAndLaunchIntentOfTheirActivity() {
        DXWallpaperApplication.addOneKeyShortcut(ctx);
        DXWallpaperApplication.addWallpaperShortcut(ctx);
        // Broadcasts come in call order: the one-key shortcut first, then the wallpaper shortcut.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        // Label and icon are passed as raw resource ids and compared through the app's own
        // resources.
        checkShortcut(sent.get(0), 2131230770, 2130837611, OneKeyChangeWallpaperActivity.class);
        checkShortcut(sent.get(1), 2131230720, 2130837607, DXWallpaperActivity.class);
    }

    private void checkShortcut(Intent shortcut, int label, int icon, Class<?> target) {
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(ctx.getString(label), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The icon travels as a resource reference, so it is compared by its full resource name.
        Intent.ShortcutIconResource res = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(ctx.getResources().getResourceName(icon), res.resourceName);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        // Resolving the launch intent through the package manager checks that it reaches the
        // target class, not just that it names it.
        assertEquals(target.getName(), ctx.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
    }

    @Test
    public void galleryMovesOneItemPerFlingByItsDirection() {
        DXGallery gallery = new DXGallery(ctx, null);
        gallery.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c", "d"}));
        // Setting it as an activity's content lays the gallery out at 480 by 200 pixels before any
        // fling.
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(gallery,
                new FrameLayout.LayoutParams(480, 200));
        // Starting at index 1 leaves room to move one step either way.
        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // A drag from x 100 to 300 goes to the earlier item, 1 to 0; two drags from 300 to 100
        // then go 0 to 1 to 2, one item per fling despite a velocity of 3000.
        fling(gallery, 100, 300);
        assertEquals(0, gallery.getSelectedItemPosition());
        fling(gallery, 300, 100);
        fling(gallery, 300, 100);
        assertEquals(2, gallery.getSelectedItemPosition());
    }

    private static void fling(DXGallery gallery, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Both events share one start time, and the up event comes 50 ms later; the horizontal
        // velocity is 3000 and the vertical 0.
        gallery.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0),
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 50, 0), 3000, 0);
        // The scroll reposts itself at once: let the clock run between its steps.
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void errorBarReloadsItsFragmentOnlyFromItsReloadView() {
        // External storage is mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        DXWallpaperActivity main = Robolectric.buildActivity(DXWallpaperActivity.class, launch).setup().get();
        DXWallpaperErrorBar bar = new DXWallpaperErrorBar(ctx, null);
        // The bar's listener is the web fragment, whose WebView reload count shows what the clicks
        // did.
        bar.setListener(main.getWebFragment());
        View other = new View(ctx);
        View reload = new View(ctx);
        // Only a view with this id counts as the reload view; the other view has no id and must
        // cause no reload.
        reload.setId(2131361809);
        bar.onClick(other);
        assertEquals(0, shadowOf(main.getWebFragment().getWebView()).getReloadInvocations());
        bar.onClick(reload);
        assertEquals(1, shadowOf(main.getWebFragment().getWebView()).getReloadInvocations());
    }

    @Test
    public void latestUpdateIsReturnedAndStoredOnlyWhenNewer() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The size 3145728 is 3 × 1048576 bytes, which UpdateChecker.apkSize reports as
            // "3.00M".
            server.reply("/update.json", 200, "{\"versionCode\":5,\"versionName\":\"2.0\",\"priority\":1,"
                    + "\"description\":\"new\",\"apkUrl\":\"/a.apk\",\"size\":3145728}");
            UpdateChecker checker = new UpdateChecker(ctx);
            UpdateInfo offer = checker.getLatestAvailableUpdate();
            assertEquals(5, offer.versionCode);
            // Besides returning the offer, the check stores it in static fields and in the
            // new_version_code preference.
            assertEquals(5, UpdateChecker.newVersionCode);
            assertEquals("2.0", UpdateChecker.versionName);
            assertEquals("3.00M", UpdateChecker.apkSize);
            assertEquals(5, Prefs.getInt(ctx, "new_version_code", 0));

            // A lower versionCode of 1 gives null and leaves the earlier offer's static fields in
            // place, so versionName stays "2.0".
            server.reply("/update.json", 200, "{\"versionCode\":1,\"versionName\":\"1.0\"}");
            assertNull(checker.getLatestAvailableUpdate());
            assertEquals("2.0", UpdateChecker.versionName);
        }
    }
}
