/*
 * Checks the main screen's options menu. The test opens it with openOptionsMenu, collects the item
 * views from every window on screen, and clicks one by index. Normally the panel has four items,
 * which start the manager, settings, helper and feedback screens. With AppConfig.debugMode on it
 * has six: the fifth picks a server from a list and the sixth takes a typed URL, and after either
 * one the activity finishes and starts itself again. The @After method resets the static debug
 * flag, URLs and checkedItem, because they outlive each test.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.daldato.common.util.NetworkUtil;
import com.daldato.wallpaper.activity.settings.WallpaperHelperActivity;
import com.daldato.wallpaper.activity.settings.WallpaperSettingsActivity;
import com.daldato.wallpaper.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * need_plash false keeps the splash from being started, so the next started activity the tests
     * read is the one the menu opened.
     */
    private final Intent main = new Intent(RuntimeEnvironment.getApplication(), DXWallpaperActivity.class)
            .putExtra("need_plash", false);
    private DXWallpaperActivity activity;

    @After
    public void resetSettings() {
        AppConfig.debugMode = false;
        AppConfig.applyBaseUrl(null);
        DXWallpaperActivity.checkedItem = -1;
    }

    /** The item views (tagged with their MenuItem) of every window on screen. */
    private static List<View> shownItems() {
        List<View> items = new ArrayList<View>();
        // The panel is searched in every window, not only in the activity's own view tree.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            collect(root, items);
        }
        return items;
    }

    private static void collect(View v, List<View> out) {
        // An item view is recognised by a MenuItem as its tag.
        if (v.getTag() instanceof MenuItem) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Opens the options panel as the menu key does and picks the item at index. */
    private void pick(int index, int expectedItems) {
        activity.openOptionsMenu();
        ShadowLooper.idleMainLooper();
        List<View> items = shownItems();
        assertEquals(expectedItems, items.size());
        items.get(index).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking an item must also close the panel, leaving no item views on screen.
        assertEquals(0, shownItems().size());
    }

    @Test
    public void eachItemOpensItsScreenAndClosesThePanel() {
        activity = Robolectric.buildActivity(DXWallpaperActivity.class, main).setup().get();
        Class<?>[] screens = {WallpaperManagerActivity.class, WallpaperSettingsActivity.class,
                WallpaperHelperActivity.class, FeedbackDialog.class};
        // Item i must open screens[i], so this array also fixes the menu order.
        for (int i = 0; i < screens.length; i++) {
            pick(i, 4);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void debugListsSwitchUrlsAndRestart() {
        AppConfig.debugMode = true;
        activity = Robolectric.buildActivity(DXWallpaperActivity.class, main).setup().get();
        pick(4, 6);
        // The list's second entry points the URLs at the sandbox path and stores 1 in the static
        // checkedItem.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, DXWallpaperActivity.checkedItem);
        assertEquals(System.getProperty("dx.server", "http://127.0.0.1:8080") + "/sandbox/wallpaper/", AppConfig.wallpaperUrl);
        assertTrue(activity.isFinishing());
        // The restart is checked by building the intent the finishing activity started.
        DXWallpaperActivity next = Robolectric.buildActivity(DXWallpaperActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(NetworkUtil.addCommonParams(next, AppConfig.wallpaperUrl),
                shadowOf(next.getWebFragment().getWebView()).getLastLoadedUrl());

        // The URL input takes the text as typed, empty too.
        activity = next;
        pick(5, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", AppConfig.wallpaperUrl);
        assertTrue(next.isFinishing());
        assertEquals(DXWallpaperActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
