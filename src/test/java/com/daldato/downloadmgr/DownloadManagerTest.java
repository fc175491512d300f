package com.daldato.downloadmgr;

import static com.daldato.wallpaper.download.DownloadJobTest.await;
import static com.daldato.wallpaper.download.DownloadJobTest.manifestApp;
import static com.daldato.wallpaper.download.DownloadJobTest.notificationText;
import static com.daldato.wallpaper.download.DownloadJobTest.png;
import static com.daldato.wallpaper.download.DownloadJobTest.sendPageDownload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import com.daldato.common.stat.StatAgent;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.downloadmgr.provider.Downloads;
import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.download.DownloadJobTest.Gate;
import com.daldato.wallpaper.download.DownloadProgressActivity;
import com.daldato.wallpaper.download.DownloadReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

/** The rules the downloads rest on: DownloadStarter's branches, retries, progress, reports, cancel, storage. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private Application app;
    private NotificationManager nm;
    private LocalServer server;
    private final DownloadManager manager = DownloadManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = manifestApp();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.close();
        DownloadReceiver.setListener(null);
    }

    private Notification notification(String url) {
        return shadowOf(nm).getNotification((int) manager.getDownloadId(url));
    }

    /** True once the url's failure notification shows. */
    private boolean failed(String url) {
        Notification n = notification(url);
        return n != null && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0;
    }

    private long requests(String path) {
        return server.requests.stream().filter(r -> r.uri.equals(path)).count();
    }

    /** The reported event of key k for the url, or null. */
    private static JSONObject report(String k, String url) throws Exception {
        for (String event : StatAgent.getEvents()) {
            JSONObject o = event.startsWith("[") ? new JSONArray(event).getJSONObject(0) : null;
            if (o != null && k.equals(o.getString("k")) && url.equals(o.getString("url"))) {
                return o;
            }
        }
        return null;
    }

    private void serve(String path, String type, byte[] body) {
        server.reply(path, new LocalServer.Reply(200, body).header("Content-Type", type));
    }

    @Test
    public void failuresNotifyAndAFailedUrlIsRetriedInPlace() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        String refused = sendPageDownload(app, "http://127.0.0.1:" + port + "/x.png");
        server.reply("/bad.png", 500, "down");
        String bad = sendPageDownload(app, server.url("/bad.png"));
        await(() -> failed(bad));
        assertEquals(500, manager.getStatus(bad));
        long id = manager.getDownloadId(bad);

        serve("/bad.png", "image/png", png());
        sendPageDownload(app, bad);
        await(() -> Downloads.isStatusSuccess(manager.getStatus(bad)));
        assertEquals(id, manager.getDownloadId(bad));
        assertEquals(2, requests("/bad.png"));
        assertTrue(new File(manager.getDownloadedItems(4).get(0).path).exists());

        await(() -> failed(refused));
        assertTrue(Downloads.isStatusError(manager.getStatus(refused)));
    }

    @Test
    public void aRunningUrlIsNotStartedTwice() throws Exception {
        Gate gate = new Gate(app);
        serve("/run.png", "image/png", png());
        String url = sendPageDownload(app, server.url("/run.png"));
        await(() -> gate.reached.availablePermits() > 0);
        DownloadInfo running = manager.store.get(manager.getDownloadId(url));
        DownloadInfo again = new DownloadInfo();
        again.url = url;
        manager.addDownload(again);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(running, manager.store.get(manager.getDownloadId(url)));
        gate.open();
        await(() -> Downloads.isStatusSuccess(manager.getStatus(url)));
        assertEquals(1, requests("/run.png"));
    }

    @Test
    public void apkGoesToTheInstallerAndEveryDownloadIsReported() throws Exception {
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        serve("/app.apk", "application/vnd.android.package-archive",
                Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath()));
        serve("/notes.txt", "text/plain", "notes".getBytes());
        String apk = sendPageDownload(app, server.url("/app.apk"));
        String txt = sendPageDownload(app, server.url("/notes.txt"));
        await(() -> StatAgent.getEvents().stream().filter(e -> e.contains("downloadSuccess")).count() == 2);
        assertEquals("com.daldato.wallpaper", report("downloadSuccess", apk).getString("pkg"));
        assertNotNull(report("downloadSuccess", txt));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "dxcontent/files/app.apk");
        assertEquals(Uri.fromFile(saved), install.getData());
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", report("installed", "").getString("pkg"));
    }

    @Test
    public void progressCreepsWithoutALengthAndTheScreenHidesOrCancels() throws Exception {
        Gate gate = new Gate(app);
        serve("/big.png", "image/png", png());
        String url = sendPageDownload(app, server.url("/big.png"));
        await(() -> gate.reached.availablePermits() > 0);
        Intent open = shadowOf(notification(url).contentIntent).getSavedIntent();
        assertEquals(DownloadProgressActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(DownloadProgressActivity.class, open).setup().get();
        ProgressBar bar = screen.findViewById(R.id.progress_bar);

        // Reports as the transfer gives them: no length first, then a length.
        DownloadInfo report = new DownloadInfo();
        report.url = url;
        report.downloadId = manager.getDownloadId(url);
        report.currentBytes = 10;
        for (int i = 0; i < 5; i++) {
            manager.notifyChanged(report);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bar.getProgress());
        for (int i = 0; i < 450; i++) {
            manager.notifyChanged(report);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, bar.getProgress());
        report.totalBytes = 40;
        manager.notifyChanged(report);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, bar.getProgress());
        assertEquals("25%", notificationText(app, notification(url)));

        screen.findViewById(R.id.b1).performClick();
        assertTrue(screen.isFinishing());
        assertNotNull(notification(url));

        screen = Robolectric.buildActivity(DownloadProgressActivity.class, open).setup().get();
        screen.findViewById(R.id.b2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertNull(notification(url));
        assertEquals(Downloads.STATUS_CANCELED, manager.getStatus(url));
        // The held transfer goes on until it sees the cancel; the row stays cancelled.
        gate.open();
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Downloads.STATUS_CANCELED, manager.getStatus(url));
    }

    @Test
    public void withoutStorageNothingStarts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        String url = sendPageDownload(app, server.url("/a.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.external_not_mounted), ShadowToast.getTextOfLatestToast());

        DownloadInfo info = new DownloadInfo();
        info.url = url;
        manager.addDownload(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no sdcard found", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, manager.getDownloadId(url));
        assertTrue(server.requests.isEmpty());
    }
}
