/*
 * Robolectric test of a download started from a web page, traced from the broadcast to the file,
 * the provider row, the notifications and the success broadcast. manifestApp fixes the receiver's
 * filters, and sendPageDownload sends the broadcast. Gate blocks the download threads at their
 * first provider write, so the ongoing notification can be read at 0%; open() then lets them
 * finish. await pumps the main looper so callbacks posted from the worker threads run, up to the
 * second broadcast. png and notificationText make the expected bytes and read the notification's
 * progress label.
 */
package com.daldato.wallpaper.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.common.stat.StatAgent;
import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.provider.Downloads;
import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/** A page download of an image, from the broadcast to the file, the row and the success broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * Robolectric registers a manifest receiver by its actions alone and drops its data schemes, so
     * the page's intent (http data) would reach no receiver: give the registered DownloadReceiver the
     * schemes of its manifest filters.
     */
    public static Application manifestApp() {
        // The file is written under the external storage directory, so storage must be reported
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        for (IntentFilter f : shadowOf(app.getPackageManager())
                .getIntentFiltersForReceiver(new ComponentName(app, DownloadReceiver.class))) {
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                // Because of the instanceof test in the loop condition, every wrapper that is not
                // a DownloadReceiver runs zero iterations and keeps its filter unchanged.
                for (int i = 0; w.broadcastReceiver instanceof DownloadReceiver && i < f.countDataSchemes(); i++) {
                    w.intentFilter.addDataScheme(f.getDataScheme(i));
                }
            }
        }
        // Clearing the recorded events makes the later downloadSuccess check see only this test's
        // events.
        StatAgent.clear();
        return app;
    }

    /** The broadcast as the web page's DownloadStartListener sends it. */
    public static String sendPageDownload(Context ctx, String url) {
        // The http data URI is what the schemes added in manifestApp let the receiver's filter
        // match.
        ctx.sendBroadcast(new Intent("android.intent.action.dianxin.DOWNLOAD").setData(Uri.parse(url))
                .setPackage(ctx.getPackageName()).putExtra("has_permission", false));
        // The URL is returned so the caller can look up the download id by it.
        return url;
    }

    /** Runs the main looper until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s; each pass idles the main looper, so work posted there by download
        // threads can run.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs whatever was posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the download threads at their first write to the provider until opened. */
    public static class Gate extends ContentObserver {
        /**
         * Each blocked onChange releases one permit, so a positive count means at least one
         * download thread is held.
         */
        public final Semaphore reached = new Semaphore(0);
        private final Semaphore open = new Semaphore(0);
        /**
         * Volatile because open() writes it on the test thread while download threads read it.
         */
        private volatile boolean armed = true;

        public Gate(Context ctx) {
            // With no handler, onChange runs on the thread that reports the change, and that is
            // what lets it block a download thread.
            super(null);
            ctx.getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes reported on the main thread pass through, so only background writes are held
            // and the looper never deadlocks.
            if (armed && Looper.myLooper() != Looper.getMainLooper()) {
                reached.release();
                open.acquireUninterruptibly();
            }
        }

        public void open() {
            // Disarming first lets later changes pass, then 100 permits free every thread already
            // waiting, up to 100 of them.
            armed = false;
            open.release(100);
        }
    }

    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 PNG that the server sends as the body and the saved file must equal byte for
        // byte.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String notificationText(Context ctx, Notification n) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout to read the
        // progress_text label.
        return ((TextView) n.contentView.apply(ctx, new FrameLayout(ctx)).findViewById(R.id.progress_text))
                .getText().toString();
    }

    @Test
    public void pageDownloadOfAnImageEndsInFileRowNotificationsAndSuccessBroadcast() throws Exception {
        Application app = manifestApp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Gate gate = new Gate(app);
        byte[] png = png();
        try (LocalServer server = new LocalServer()) {
            server.reply("/w/sea.png", new LocalServer.Reply(200, png).header("Content-Type", "image/png"));
            String url = sendPageDownload(app, server.url("/w/sea.png"));
            // Once a thread is held at its first provider write, the row exists and the progress
            // notification is posted, but no bytes have arrived.
            await(() -> gate.reached.availablePermits() > 0);
            // The progress notification is posted under the download id cast to int.
            int id = (int) DownloadManager.getInstance().getDownloadId(url);
            Notification progress = shadowOf(nm).getNotification(id);
            assertNotNull(progress);
            assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            assertEquals("0%", notificationText(app, progress));

            gate.open();
            // The two broadcasts are the page's own download broadcast and, second, the success
            // broadcast read at index 1.
            await(() -> shadowOf(app).getBroadcastIntents().size() == 2);
            assertTrue(StatAgent.getEvents().toString().contains("downloadSuccess"));
            // The file name is the URL's last path segment, placed under dxcontent/images.
            File file = new File(Environment.getExternalStorageDirectory(), "dxcontent/images/sea.png");
            assertArrayEquals(png, Files.readAllBytes(file.toPath()));
            try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI,
                    new String[] {"uri", "mimetype", "_data", "status"}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(url, c.getString(0));
                assertEquals("image/png", c.getString(1));
                assertEquals(file.getAbsolutePath(), c.getString(2));
                assertTrue(Downloads.isStatusSuccess(c.getInt(3)));
            }
            // The ongoing notification is removed once the download completes.
            assertNull(shadowOf(nm).getNotification(id));
            Intent success = shadowOf(app).getBroadcastIntents().get(1);
            assertEquals(DownloadManager.ACTION_DOWNLOAD_SUCCESS, success.getAction());
            DownloadItem item = (DownloadItem) success.getParcelableArrayExtra("download_item")[0];
            assertEquals(file.getAbsolutePath(), item.path);
            assertEquals(file.getAbsolutePath(), DownloadManager.getInstance().getDownloadedItems(4).get(0).path);
        }
    }
}
