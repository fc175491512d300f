/*
 * Robolectric tests of self-update. UpdateChecker fetches /update.json from a LocalServer and
 * compares versionCode with the installed version, which is 1. Depending on the result it shows a
 * dialog, opens DownloadAskActivity, or starts the transfer through UpdateManager. The transfer
 * posts notification 1 for progress and 2 for an error, and notification 3 announces an available
 * update; a finished transfer starts the installer with an ACTION_VIEW intent. UpdateChecker keeps
 * process-wide static flags, which clearStatics resets around each test. The Gate listener and its
 * two latches let a test stop the transfer at its start and release it later.
 */
package com.daldato.wallpaper.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.appupdate.DownloadListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.settings.SettingsTest;
import com.daldato.wallpaper.activity.settings.WallpaperSettingsActivity;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.view.NewStateListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Self-update from settings, the NEW_UPDATE broadcast and the update notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private Context ctx;
    private LocalServer server;
    private NotificationManager nm;
    /** Gate: a transfer counts down started, then waits for go. */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * The test counts this down to let a held transfer continue.
     */
    private final CountDownLatch go = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        // The update transfers in these tests run with external storage reported mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new LocalServer();
        // Resetting here too means a test never sees flags or codes left by an earlier one.
        clearStatics();
        // An APK of this package, version code 2 (aapt-built, manifest only).
        server.reply("/app.apk", new LocalServer.Reply(200, Files.readAllBytes(Paths.get("src/test/data/update.apk"))));
    }

    @After
    public void tearDown() {
        server.close();
        clearStatics();
    }

    /** The checker's process-wide cache and flags start and end each test clear. */
    private static void clearStatics() {
        // The chained assignment sets both fields to 0.
        UpdateChecker.newVersionCode = UpdateChecker.priority = 0;
        UpdateChecker.downloading = UpdateChecker.checkingUpdate = false;
        UpdateChecker.askDialogShowing = UpdateChecker.errorDialogShowing = false;
    }

    private void offer(int versionCode, int priority) {
        // The size 3145728 is 3 × 1048576 bytes, which the ask screen shows as "3.00M"; apkUrl is
        // a path on this server.
        server.reply("/update.json", 200, "{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0\","
                + "\"description\":\"Faster\",\"priority\":" + priority + ",\"apkUrl\":\"/app.apk\",\"size\":3145728}");
    }

    /**
     * Checks once before sleeping, then polls up to 3000 × 10 ms = 30 s, idling the main looper on
     * each pass so results posted from background threads are delivered.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 3000 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    private WallpaperSettingsActivity settings() {
        return Robolectric.buildActivity(WallpaperSettingsActivity.class,
                new Intent(ctx, WallpaperSettingsActivity.class)).setup().get();
    }

    private static void clickCheckUpdate(WallpaperSettingsActivity settings) {
        // Clicks the settings entry with the key settings_check_update.
        SettingsTest.click(settings, "settings_check_update");
    }

    /** The installer intent among the activities started so far, or null. */
    private static Intent installIntent() {
        // Reads started activities until the first ACTION_VIEW intent; the ones read before it are
        // dropped from the queue.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while the latest dialog is hidden, so an await keeps polling until the
        // expected message is showing.
        return d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    @Test
    public void checkFromSettingsAsksDownloadsWithProgressAndInstalls() throws Exception {
        offer(2, 0);
        WallpaperSettingsActivity settings = settings();
        clickCheckUpdate(settings);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The check ends by opening the ask screen with startActivityForResult and closing the
        // progress dialog.
        await(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        DownloadAskActivity asker = Robolectric.buildActivity(DownloadAskActivity.class, ask).setup().get();
        String text = ((TextView) asker.findViewById(R.id.not_content)).getText().toString();
        // The text holds the version name 2.0, the size 3.00M derived from 3145728 bytes, and ends
        // with the description.
        assertTrue(text, text.contains("2.0") && text.contains("3.00M") && text.endsWith("Faster"));
        // With priority 0 the Cancel button is shown; priority 1 hides it, as the last test
        // checks.
        assertEquals(View.VISIBLE, asker.findViewById(R.id.not_btn_cancel).getVisibility());

        // The transfer waits so the progress screen can be opened from notification 1.
        UpdateManager.getInstance(ctx).registerListener(new Gate());
        asker.findViewById(R.id.not_btn_confirm).performClick();
        assertTrue(asker.isFinishing());
        await(() -> started.getCount() == 0);
        // The progress notification, id 1, opens DownloadProgressActivity through its content
        // intent.
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(DownloadProgressActivity.class.getName(), open.getComponent().getClassName());
        DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class, open).setup().get();
        // Releases the held transfer so it runs to completion while the progress screen is open.
        go.countDown();

        // The progress screen finishes itself when the transfer completes; the bar reaches 100,
        // notification 1 is cleared, and the installer gets the APK MIME type.
        await(screen::isFinishing);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.not_progressBar)).getProgress());
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals("application/vnd.android.package-archive", installIntent().getType());
    }

    @Test
    public void cancelDuringTransferClearsNotificationsWithoutErrorOrInstall() throws Exception {
        offer(2, 1);
        UpdateManager.getInstance(ctx).registerListener(new Gate());
        // A direct check with priority 1 reaches the transfer start without any click on the ask
        // screen.
        UpdateChecker.checkForUpdate(ctx);
        await(() -> started.getCount() == 0);
        assertTrue(UpdateChecker.downloading);
        DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class,
                shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent()).setup().get();
        // Cancel is clicked while Gate still holds the transfer.
        screen.findViewById(R.id.not_btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(nm).size());
        assertFalse(UpdateChecker.downloading);
        // Releasing the transfer after the cancel, waiting 200 ms and idling gives any late
        // callback time to post; neither a notification nor an installer start may follow.
        go.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
        assertNull(installIntent());
    }

    @Test
    public void failedDownloadNotifiesTheMessageOfItsCode() throws Exception {
        offer(2, 1);
        // The offer stays valid, but the APK request now returns 503.
        server.reply("/app.apk", 503, "busy");
        UpdateChecker.checkForUpdate(ctx);
        // The error notification, id 2, carries the update_http_error message, and the progress
        // notification is gone.
        await(() -> shadowOf(nm).getNotification(2) != null);
        assertEquals(ctx.getString(R.string.update_http_error),
                shadowOf(nm).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void checkOutcomesShowTheirDialogs() throws Exception {
        WallpaperSettingsActivity settings = settings();
        // Installed version is 1: not newer -> retry dialog.
        offer(1, 0);
        clickCheckUpdate(settings);
        await(() -> ctx.getString(R.string.msg_no_update).equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();

        // Server error -> network-error dialog, shown once; no new check while it shows.
        server.reply("/update.json", 500, "");
        clickCheckUpdate(settings);
        await(() -> ctx.getString(R.string.msg_not_avail).equals(dialogText()));
        Dialog error = ShadowDialog.getLatestDialog();
        // The request count is saved to show that later clicks add at most one request.
        int requests = server.requests.size();
        clickCheckUpdate(settings);
        // While the error dialog shows, a click starts no new check, and the latest dialog is
        // still the same one.
        assertEquals(error, ShadowDialog.getLatestDialog());
        error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error dialog clears errorDialogShowing, which allows the next check.
        assertFalse(UpdateChecker.errorDialogShowing);

        // Back on the checking dialog cancels the check: no dialog follows.
        offer(1, 0);
        clickCheckUpdate(settings);
        Dialog checking = ShadowDialog.getLatestDialog();
        // Back dismisses the checking dialog and clears checkingUpdate. The request already sent
        // still reaches the server, but its answer opens no dialog, so the checking dialog stays
        // the latest.
        checking.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(checking.isShowing());
        assertFalse(UpdateChecker.checkingUpdate);
        await(() -> server.requests.size() == requests + 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checking, ShadowDialog.getLatestDialog());

        // No network -> no-network dialog without a request.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        clickCheckUpdate(settings);
        // With no active network the no-network message shows at once, and the request count does
        // not change.
        assertEquals(ctx.getString(R.string.msg_not_net), dialogText());
        assertEquals(requests + 1, server.requests.size());
    }

    @Test
    public void newUpdateBroadcastStoresOfferMarksSettingsAndDownloads() throws Exception {
        offer(3, 1);
        // A stored code of 1 is not newer than the installed version, so the settings list starts
        // with no mark, shown as -1.
        Prefs.putInt(ctx, "new_version_code", 1);
        NewStateListView list = (NewStateListView) settings().getListView();
        assertEquals(-1, list.getCheckedPosition("settings_check_update"));
        // The broadcast offers version 3 at priority 1; the size string "1048576" is exactly 1 MB
        // and becomes "1.00M".
        ctx.sendBroadcast(new Intent("com.daldato.appupdate.intent.NEW_UPDATE").putExtra("new_vc", 3)
                .putExtra("update-pri", 1).putExtra("new-vn", "3.0").putExtra("update-file-size", "1048576"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Prefs.getInt(ctx, "new_version_code", 0));
        assertEquals("1.00M", UpdateChecker.apkSize);
        int pos = list.findPosition("settings_check_update");
        assertEquals(pos, list.getCheckedPosition("settings_check_update"));
        // A newly built settings screen shows the mark too, so it comes from stored state and not
        // from the old list.
        assertEquals(pos, ((NewStateListView) settings().getListView()).getCheckedPosition("settings_check_update"));
        // As Confirm does: the APK is fetched and the installer started.
        await(() -> installIntent() != null);
    }

    /** Posts the update notice at the given priority; true when notification 3 was posted. */
    private boolean notified(int priority) {
        // Cancelling everything first means notification 3 can exist only if this call posted it.
        nm.cancelAll();
        UpdateChecker.priority = priority;
        UpdateChecker.showUpdateNotification(ctx);
        return shadowOf(nm).getNotification(3) != null;
    }

    @Test
    public void askRulesFollowPriorityDayAndNoAskAgain() {
        // Stores an offer of version 2, named 2.0, with an empty description, priority 0 and size
        // 1.00M.
        UpdateChecker.saveUpdateInfo(2, "2.0", "", 0, "1.00M");
        UpdateChecker.showUpdateNotification(ctx);
        // The installed version 1.0 and the offered 2.0 and 1.00M fill the notification text.
        assertEquals(ctx.getString(R.string.download_available_notification_text, "1.0", "2.0", "1.00M"),
                shadowOf(nm).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Priority 0 once a day; 1 and 2 every time; others never.
        assertFalse(notified(0));
        assertTrue(notified(1) && notified(2));
        assertFalse(notified(3));

        // No ask again holds on a later day for the version refused; a newer one asks again.
        Prefs.putLong(ctx, "pref_last_handle_available_time", 0L);
        // Resetting the last-handled time to 0 makes this a later day, so only the refusal of
        // version 2 can block priority 0.
        Prefs.putBoolean(ctx, "update_is_no_ask_again", true);
        Prefs.putInt(ctx, "update_no_ask_again_version", 2);
        assertFalse(notified(0));
        // An offer of version 3 is newer than the refused version 2, so the refusal no longer
        // applies.
        UpdateChecker.newVersionCode = 3;
        assertTrue(notified(0));

        // parseApkSize: an unreadable size gives the 2.00M fallback.
        new UpdateChecker(ctx).onNewVersion(2, "2.0", "", 0, Collections.singletonMap("update-file-size", "big"));
        assertEquals("2.00M", UpdateChecker.apkSize);
    }

    @Test
    public void askScreenSavesNoAskAgainOnlyWhenOffered() {
        UpdateChecker.saveUpdateInfo(2, "2.0", "", 0, "1.00M");
        // Started by the main screen's check (not from the menu): priority 0 offers the box.
        new UpdateChecker(ctx).startDownloadAsk(false);
        // The ask screen started for the priority-0 offer is the next started activity.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DownloadAskActivity asker = Robolectric.buildActivity(DownloadAskActivity.class, ask).setup().get();
        CheckBox box = asker.findViewById(R.id.check_no_ask_again);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        asker.findViewById(R.id.not_btn_cancel).performClick();
        // Cancel with the box checked records the refusal together with the refused version 2.
        assertTrue(Prefs.getBoolean(ctx, "update_is_no_ask_again", false));
        assertEquals(2, Prefs.getInt(ctx, "update_no_ask_again_version", 0));

        // Guards: while an ask or error dialog shows or a download runs, nothing opens.
        UpdateChecker.saveUpdateInfo(3, "3.0", "", 1, "1.00M");
        // Each pass sets exactly one guard: i = 0 the ask dialog, 1 the error dialog, 2 a running
        // download.
        for (int i = 0; i < 3; i++) {
            UpdateChecker.askDialogShowing = i == 0;
            UpdateChecker.errorDialogShowing = i == 1;
            UpdateChecker.downloading = i == 2;
            new UpdateChecker(ctx).startDownloadAsk(true);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }

        // Priority 1: no Cancel, no box; Back saves the choice, and a checked hidden box counts as no.
        UpdateChecker.downloading = false;
        // Built without extras, the ask screen shows the stored offer of version 3 at priority 1.
        asker = Robolectric.buildActivity(DownloadAskActivity.class,
                new Intent(ctx, DownloadAskActivity.class)).setup().get();
        assertEquals(View.GONE, asker.findViewById(R.id.not_btn_cancel).getVisibility());
        ((CheckBox) asker.findViewById(R.id.check_no_ask_again)).setChecked(true);
        // Back saves the choice: the checked but hidden box is stored as false, with version 3.
        asker.onBackPressed();
        assertFalse(Prefs.getBoolean(ctx, "update_is_no_ask_again", true));
        assertEquals(3, Prefs.getInt(ctx, "update_no_ask_again_version", 0));
    }

    /** Holds the transfer after its start until released. */
    private class Gate implements DownloadListener {
        @Override
        public void onDownloadStart(Context c, String f, long bytesSoFar, long totalBytes) {
            // Runs on the transfer thread, after notification 1 is posted, and blocks that thread
            // until go is counted down.
            started.countDown();
            try {
                go.await();
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onUpdateProgress(Context c, long bytesSoFar, long totalBytes) {
        }

        @Override
        public void onDownloadComplete(Context c, String f, boolean ok, int retryAfter, String path, int code) {
        }
    }
}
