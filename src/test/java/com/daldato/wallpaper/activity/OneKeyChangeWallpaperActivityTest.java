/*
 * Checks the home-screen shortcut's one-key wallpaper change. Before each test, addShortcut asks
 * the application to add the shortcut and takes the target intent from the last broadcast. Every
 * launch first checks that this intent resolves to OneKeyChangeWallpaperActivity. One test places
 * a wide image in each of two folders and expects successive launches to cycle the system
 * wallpaper through them. The other runs with no images and drives the dialog shown instead,
 * checking the stored check time, the main screen it starts and the process kill on cancel.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.os.Process;

import com.daldato.wallpaper.DXWallpaperApplication;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.Prefs;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** The one-key wallpaper change of the home-screen shortcut. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyChangeWallpaperActivityTest extends WallpaperTestBase {
    /**
     * Target intent of the most recently sent shortcut broadcast; it is set again before every
     * test.
     */
    Intent shortcut;

    @Before
    public void addShortcut() {
        DXWallpaperApplication.addOneKeyShortcut(ctx);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is read, since earlier set-up may have sent others;
        // EXTRA_SHORTCUT_INTENT holds the intent the launcher would fire.
        shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /**
     * Resolving first ties the shortcut's intent to the manifest, so the test fails if the two no
     * longer point at the same activity.
     */
    OneKeyChangeWallpaperActivity launch() {
        assertEquals(OneKeyChangeWallpaperActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        return Robolectric.buildActivity(OneKeyChangeWallpaperActivity.class, shortcut).setup().get();
    }

    @Test
    public void eachLaunchSetsTheNextWallpaperAndWraps() throws Exception {
        // Images are twice the screen wide and one screen high; the pixel at (w/2, h/2) is read
        // back to tell which file became the wallpaper.
        int w = AppUtils.getScreenWidth(ctx) * 2;
        int h = AppUtils.getScreenHeight(ctx);
        // The device's list: the downloads folder, then the hidden folder.
        image(images, "a.png", w, h, Color.RED);
        image(new File(ext, ".dxcontent/images"), "b.png", w, h, Color.BLUE);
        WallpaperManager wm = WallpaperManager.getInstance(ctx);
        // Red, blue, red: the third launch must wrap back to the first file of the two.
        for (int color : new int[] {Color.RED, Color.BLUE, Color.RED}) {
            // The wallpaper is set off the main thread, so the loop keeps the bitmap object from
            // before the launch and polls until a different object is stored.
            Object before = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertTrue(launch().isFinishing());
            waitUntil(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != before);
            assertEquals(color, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(w / 2, h / 2));
        }
    }

    @Test
    public void withNoWallpaperTheDialogOffersTheMainScreen() {
        OneKeyChangeWallpaperActivity activity = launch();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Zero is the default read for an absent key, so a non-zero value proves the positive
        // button stored a time.
        assertNotEquals(0, Prefs.getLong(ctx, "onekey_check_time", 0));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(DXWallpaperActivity.class.getName(), main.getComponent().getClassName());

        launch();
        // Cancelling the dialog instead of pressing a button ends with the process killed once the
        // main looper runs.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Resetting the stored time to 0 lets the negative button's own write be checked the same
        // way.
        Prefs.putLong(ctx, "onekey_check_time", 0);
        activity = launch();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNotEquals(0, Prefs.getLong(ctx, "onekey_check_time", 0));
    }
}
