/*
 * Checks the settings and one-key settings screens by clicking their list rows as a user would.
 * click finds an entry's position by key through NewStateListView.findPosition, builds its row
 * view and performs the item click. The tests cover signing out of a linked account kept in the
 * web-UI strings. They also cover two entries that broadcast the launcher's install-shortcut
 * request aimed at OneKeyChangeWallpaperActivity. The last test checks that two switches store the
 * values NotificationScheduler and Prefs read back.
 */
package com.daldato.wallpaper.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.OneKeyChangeWallpaperActivity;
import com.daldato.wallpaper.alarm.NotificationScheduler;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.view.NewStateListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings and one-key settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the screen through an explicit intent and runs it through setup to resumed.
     */
    private <T extends PreferenceActivity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /** Clicks the entry with the key as a user would. */
    public static void click(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        // The cast requires the screen's list to be a NewStateListView.
        int pos = ((NewStateListView) list).findPosition(key);
        // A fresh row view from the adapter stands in for the clicked child, and the position is
        // also passed as the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The last shortcut request sent to the launcher aims at the one-key screen. */
    private void assertOneKeyShortcutSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so a test clears earlier ones before checking a
        // second screen.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, OneKeyChangeWallpaperActivity.class), target.getComponent());
    }

    @Test
    public void signOutClearsLinkedAccount() {
        // A stored token and account make the entry start enabled, with the account name in its
        // summary.
        AppUtils.saveWebUiString(app, "sina_token", "t0k");
        AppUtils.saveWebUiString(app, "sina_account", "weibo-user");
        WallpaperSettingsActivity settings = start(WallpaperSettingsActivity.class);
        android.preference.Preference account = settings.findPreference("settings_unregister_account");
        assertTrue(account.isEnabled());
        assertEquals(app.getString(R.string.unregister_account, "weibo-user"), account.getSummary());

        click(settings, "settings_unregister_account");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After sign-out the token reads back as an empty string and the entry is disabled.
        assertEquals("", AppUtils.getWebUiString(app, "sina_token"));
        assertFalse(account.isEnabled());
        assertEquals(app.getString(R.string.after_signout), ShadowToast.getTextOfLatestToast());

        // Without a linked account the entry starts disabled.
        account = start(WallpaperSettingsActivity.class).findPreference("settings_unregister_account");
        assertFalse(account.isEnabled());
        assertEquals(app.getString(R.string.opened_account), account.getSummary());
    }

    @Test
    public void oneKeyEntriesSendShortcut() {
        click(start(WallpaperSettingsActivity.class), "one_key_switch_wallpaper");
        assertOneKeyShortcutSent();
        assertEquals(app.getString(R.string.add_oneklick_done), ShadowToast.getTextOfLatestToast());

        // Cleared so the second check sees only the one-key settings screen's broadcast.
        shadowOf(app).clearBroadcastIntents();
        click(start(WallpaperOneKeySettingsActivity.class), "create_shortcut");
        assertOneKeyShortcutSent();
    }

    @Test
    public void switchesAreThePreferencesTheAppReads() {
        WallpaperSettingsActivity settings = start(WallpaperSettingsActivity.class);
        // Notifications start enabled; one click on pref_notify turns the scheduler's value to
        // false, and one click on ad_check stores false under that key.
        assertTrue(NotificationScheduler.isNotifyEnabled(app));
        click(settings, "pref_notify");
        assertFalse(NotificationScheduler.isNotifyEnabled(app));
        click(settings, "ad_check");
        assertFalse(Prefs.getBoolean(app, "ad_check", true));
    }
}
