/*
 * Robolectric tests that drive the preload path end to end. The PRELOAD broadcast reaches a
 * receiver, which starts PreloadService. The service fetches the home page from a LocalServer,
 * stores the outcome in shared preferences, schedules the next PRELOAD alarm, stops itself and
 * kills the process. setUp clears the static instance fields of PreloadManager and AlarmScheduler
 * and the BootReceiver.launchCount counter so every test builds them anew, and tearDown closes the
 * server. Both tests go through preload(), and one test calls it twice.
 */
package com.daldato.wallpaper.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Process;

import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.alarm.AlarmScheduler;
import com.daldato.wallpaper.alarm.BootReceiver;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {
    /**
     * The receiver filters on this action, and the rescheduled alarm must carry the same action.
     */
    private static final String PRELOAD = "com.daldato.dxhot.intent.PRELOAD";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preload code writes pref_preload and pref_preload_time into this preferences file; mode
     * 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.daldato.wallpaper_preferences", 0);
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Setting each static instance field to null makes PreloadManager and AlarmScheduler build
        // a fresh instance in this test instead of reusing one from an earlier test.
        for (Class<?> c : new Class<?>[] {PreloadManager.class, AlarmScheduler.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // preload() expects this count to be exactly 1 while the service runs and 0 after it
        // stops, so it has to start from 0.
        BootReceiver.launchCount = 0;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Sends PRELOAD, starts the service the receiver asked for, and waits until it stops itself. */
    private void preload() throws Exception {
        // Clearing the kill record means the wasKilled check at the end reflects only this run,
        // which matters on the second call in the failing-server test.
        ShadowProcess.clearKilledProcesses();
        app.sendBroadcast(new Intent(PRELOAD).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast and runs the receiver before the started
        // service is looked up.
        idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PreloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, BootReceiver.launchCount);
        // Robolectric only records the start request, so the service lifecycle is driven here by
        // hand with flags 0 and startId 1.
        PreloadService service = Robolectric.buildService(PreloadService.class, started).create().startCommand(0, 1).get();
        assertEquals(111111111, shadowOf(service).getLastForegroundNotificationId());
        // Polls for up to 200 × 50 ms = 10 s while the service's background fetch finishes and
        // calls stopSelf.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, BootReceiver.launchCount);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void preloadBroadcastFetchesHomePageAndStopsService() throws Exception {
        server.reply("/wallpaper/", 200, "<html>home</html>");
        long before = System.currentTimeMillis();
        preload();
        assertTrue(prefs.getBoolean("pref_preload", false));
        // A time at or after the start proves this run wrote it and it is not a leftover value.
        assertTrue(prefs.getLong("pref_preload_time", 0) >= before);
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).uri.startsWith("/wallpaper/?pkg=com.daldato.wallpaper&"));

        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(PRELOAD, shadowOf(alarm.operation).getSavedIntent().getAction());
        // 6 × 3600 × 1000 = 21,600,000 ms, so the alarm repeats every six hours.
        assertEquals(6 * 3600 * 1000L, alarm.interval);
    }

    @Test
    public void failingServerIsTriedThreeTimesAndOnceWithoutNetwork() throws Exception {
        server.reply("/wallpaper/", 500, "");
        preload();
        // Every fetch gets a 500, so one preload with a network makes three requests and records
        // nothing.
        assertEquals(3, server.requests.size());
        assertFalse(prefs.contains("pref_preload"));

        // With no active network the next preload adds exactly one request, for a total of 4.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        preload();
        assertEquals(4, server.requests.size());
    }
}
