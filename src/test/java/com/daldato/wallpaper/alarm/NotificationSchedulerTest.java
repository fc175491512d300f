/*
 * Checks NotificationScheduler against a LocalServer that serves /recommend. setUp clears the
 * static singletons of NotificationScheduler and AlarmScheduler by reflection so each test gets
 * fresh instances. It also resets BootReceiver.launchCount and DXWallpaperActivity.isResumed and
 * moves the clock to hour 15 by changing the default time zone. Helpers build server JSON, run a
 * fetch and wait on the scheduler's private fetchTask future, or hand a body straight to
 * handleResponse. Tests read back the posted notification, alarms and broadcasts, covering
 * If-Modified-Since, parsing, show counts, the 10-to-21 window, wake messages after inactivity and
 * network-change broadcasts.
 */
package com.daldato.wallpaper.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.image.Prefs;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
    private static final String NOTIFY = "com.daldato.dxhot.intent.NOTIFY";
    private static final String DELAYED = "com.daldato.dxhome.intent.DELAYED_NOTIFY";
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * The default zone is saved so tearDown can undo setHour.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        for (Class<?> c : new Class<?>[] {NotificationScheduler.class, AlarmScheduler.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A static null makes the next getInstance build a new object, so state from an
            // earlier test can't leak in.
            f.set(null, null);
        }
        BootReceiver.launchCount = 0;
        DXWallpaperActivity.isResumed = false;
        setHour(15);
    }

    @After
    public void tearDown() {
        server.close();
        TimeZone.setDefault(zone);
    }

    /** Makes "now" fall in the given hour of the day through the default time zone. */
    private static void setHour(int hour) {
        // Offset that moves the current UTC hour to the wanted one, kept in 0..23 by the double
        // modulo; for UTC hour 4 and a wanted hour of 22, (22-4)%24 gives 18.
        int off = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        // Offsets over 12 become negative, so 18 gives GMT-06:00 and UTC hour 4 becomes hour 22.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 12 ? off - 24 : off)));
    }

    private static String json(String data) {
        // The JSON is written with single quotes, which are swapped for double quotes; errcode 200
        // is the text one test replaces to make a failing reply.
        return ("{'responseHeader':{'errcode':200,'time':1},'response':{'id':'7','title':'t','description':'d',"
                + "'icon':'i','action':1,'type':2,'next':3,'datas':[" + data + "]}}").replace('\'', '"');
    }

    /**
     * A reply whose datas list holds one statusbar item with message, modifiedTime and times.
     */
    private static String status(String message, long modified, int times) {
        return json("{'statusbar':{'message':'" + message + "','modifiedTime':" + modified + ",'times':" + times + "}}");
    }

    private NotificationScheduler scheduler() {
        return NotificationScheduler.getInstance(app);
    }

    /**
     * Blocks for up to 10 seconds on the scheduler's background fetch, so its work is done before
     * asserting; a timeout fails the test.
     */
    private void awaitFetch() throws Exception {
        Field f = NotificationScheduler.class.getDeclaredField("fetchTask");
        f.setAccessible(true);
        ((Future<?>) f.get(scheduler())).get(10, TimeUnit.SECONDS);
    }

    private void fetch(int status, String body, String lastModified) throws Exception {
        LocalServer.Reply reply = new LocalServer.Reply(status, body.getBytes());
        // With a non-null lastModified the reply carries a Last-Modified header, which later
        // requests are expected to echo as If-Modified-Since.
        server.reply("/recommend", lastModified == null ? reply : reply.header("Last-Modified", lastModified));
        // Cancelling first makes shown() report only what this round posted.
        nm.cancelAll();
        scheduler().refresh();
        awaitFetch();
    }

    private String shown() {
        // Reads the notification posted under the scheduler's id; the result is null when nothing
        // was shown.
        Notification n = shadowOf(nm).getNotification(0x88);
        return n == null ? null : n.tickerText.toString();
    }

    /** The text shown for the reply. */
    private String handle(String body) {
        nm.cancelAll();
        // Feeds the body straight in and skips the network; the second argument is the value
        // parseResponse stores as the last-modified time.
        scheduler().handleResponse(body, -1);
        return shown();
    }

    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Matches alarms by the action of the intent saved in their PendingIntent; the result
            // is null when none matches.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The target packages of the broadcasts of the action. */
    private String sent(String action) {
        StringBuilder packages = new StringBuilder();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Appends the target package of each matching broadcast, so "null;" means exactly one
            // broadcast with no package set.
            packages.append(action.equals(i.getAction()) ? i.getPackage() + ";" : "");
        }
        return packages.toString();
    }

    /** The DELAYED_NOTIFY alarm is set for the next 10:00. */
    private void assertDelayedToTen() {
        // The remaining wait is added to now in the default zone, and the result must land exactly
        // on 10:00 within the next day.
        long wait = alarm(DELAYED).triggerAtTime - System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, (int) wait);
        assertTrue(wait > 0 && c.get(Calendar.HOUR_OF_DAY) == 10 && c.get(Calendar.MINUTE) == 0 && wait < DAY);
    }

    @Test
    public void notifyBroadcastFetchesServerMessageAndShowsIt() throws Exception {
        server.reply("/recommend", 200, status("hello", 5, 1));
        app.sendBroadcast(new Intent(NOTIFY).setPackage(app.getPackageName()));
        idleMainLooper();
        awaitFetch();

        assertEquals("hello", shown());
        String uri = server.requests.get(0).uri;
        // The query starts with the app's package and also carries a net parameter.
        assertTrue(uri, uri.startsWith("/recommend?pkg=com.daldato.wallpaper&") && uri.contains("&net="));
        // The NOTIFY alarm repeats daily.
        assertEquals(DAY, alarm(NOTIFY).interval);
        // The fetch keeps the process alive until 20 s after it ends.
        assertEquals(1, BootReceiver.launchCount);
        // Advancing the main looper 20 seconds drops the count to 0 and kills the process.
        idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(0, BootReceiver.launchCount);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ifModifiedSinceFollowsLastModifiedAndUnusableRepliesShowNothing() throws Exception {
        String lastModified = "Sun, 06 Nov 1994 08:49:37 GMT";
        String next = status("b", 2, 1);
        fetch(200, status("a", 1, 1), lastModified);
        assertEquals("a", shown());
        fetch(304, "", null);
        assertNull(shown());
        // Replacing 200 turns errcode into 500, a reply that is not usable even though the HTTP
        // status is 200.
        fetch(200, next.replace("200", "500"), null);
        assertNull(shown());
        // Dropping the first character breaks the JSON.
        fetch(200, next.substring(1), null);
        assertNull(shown());
        // An unreadable Last-Modified is dropped, not the reply.
        fetch(200, next, "yesterday");
        assertEquals("b", shown());
        fetch(304, "", null);
        // The header is sent only on the two requests after the first reply; the 200 reply without
        // a header stops it, and the unreadable "yesterday" is never echoed.
        String[] sent = {null, lastModified, lastModified, null, null, null};
        for (int i = 0; i < sent.length; i++) {
            assertEquals(sent[i], server.requests.get(i).headers.get("if-modified-since"));
        }
    }

    @Test
    public void messageOutsideTenToTwentyOneWaitsForDelayedAlarm() {
        // At hour 22 nothing shows and a DELAYED alarm is set for 10:00; firing it at 9 still
        // shows nothing and sets it again, at 10 the held message shows and msg_notify is emptied,
        // and hour 21 still shows at once.
        setHour(22);
        assertNull(handle(status("later", 0, 0)));
        assertDelayedToTen();
        setHour(9);
        alarms.fireAlarm(alarm(DELAYED));
        idleMainLooper();
        assertNull(shown());
        assertDelayedToTen();
        setHour(10);
        alarms.fireAlarm(alarm(DELAYED));
        idleMainLooper();
        assertEquals("later", shown());
        assertEquals("", Prefs.getString(app, "msg_notify", null));
        setHour(21);
        assertEquals("now", handle(status("now", 0, 0)));
    }

    @Test
    public void parseResponseReadsFieldsAndRejectsBrokenReplies() {
        ServerResponse r = scheduler().parseResponse(json("{'contentModified':9,'statusbar':{'message':'s'},"
                + "'wakeuser':[{'message':'m3','day':3},{'message':'no day'},{'message':'m1','day':1}]}"), 5);
        // The wake item without a day is dropped and the rest are ordered by day, so m1 comes
        // first of two.
        assertEquals(9, r.contentModified);
        assertEquals("s", r.statusMessage);
        assertEquals(2, r.wakeMessages.length);
        assertEquals("m1", r.wakeMessages[0].message);
        // The second argument passed to parseResponse, 5, is what getLastModifiedTime returns
        // afterwards.
        assertEquals(5, scheduler().getLastModifiedTime());
        assertFalse(scheduler().isNotifyDue());

        // An empty datas item gives the defaults: 0 and nulls.
        r = scheduler().parseResponse(json("{}"), -1);
        assertEquals(0, r.contentModified);
        assertNull(r.statusMessage);
        assertNull(r.wakeMessages);
        // These are rejected with null: an empty datas list, a wake item without a message, a
        // statusbar without a message, and errcode 404.
        for (String bad : new String[] {json(""), json("{'wakeuser':[{'day':1}]}"),
                json("{'statusbar':{'times':1}}"), json("{}").replace("200", "404")}) {
            assertNull(bad, scheduler().parseResponse(bad, -1));
        }
    }

    @Test
    public void showTimesFollowModifiedTimeAndIconUpdateIsSentOncePerContent() {
        // Each pair is a reply and the text it must show: modifiedTime 5 with times 2 shows twice
        // and then stops; an older time 0 or times 0 at 6 shows nothing, and time 7 with times 1
        // shows once.
        String[][] rounds = {
                {status("a", 0, 0), "a"}, {status("a", 5, 2), "a"}, {status("a", 5, 2), "a"},
                {status("a", 5, 2), null}, {status("a", 0, 0), null}, {status("c", 6, 0), null},
                {status("b", 7, 1), "b"}, {status("b", 7, 1), null}};
        for (String[] round : rounds) {
            assertEquals(round[0], round[1], handle(round[0]));
        }
        // With pref_notify off, even a newer status shows nothing.
        Prefs.putBoolean(app, "pref_notify", false);
        assertNull(handle(status("d", 8, 1)));

        Prefs.putBoolean(app, "pref_notify", true);
        shadowOf(app).clearBroadcastIntents();
        String content = json("{'contentModified':11,'statusbar':{'message':'e','modifiedTime':9,'times':1}}");
        // The same contentModified 11 is handled twice, but the icon update broadcast goes out
        // once, with no target package.
        assertEquals("e", handle(content));
        handle(content);
        assertEquals("null;", sent("com.daldato.launcher.ACTION.update_icon_by_content"));
    }

    @Test
    public void wakeMessageFollowsDaysOfInactivityWhileMainScreenIsAway() {
        // Wake items exist for 2 and 3 days; before last_active is set nothing shows.
        String wake = json("{'wakeuser':[{'message':'w3','day':3},{'message':'w2','day':2}]}");
        assertNull(handle(wake));
        String[] expected = {null, null, "w2", "w3", null, null, "w3"};
        for (int days = 0; days < expected.length; days++) {
            // Inactive for 2 days gives w2 and for 3 days w3, 4 and 5 days give nothing, and 6
            // gives w3 again; the extra hour puts each age past the whole day.
            Prefs.putLong(app, "last_active", System.currentTimeMillis() - days * DAY - 3600000);
            assertEquals("day " + days, expected[days], handle(wake));
        }
        Prefs.putBoolean(app, "pref_notify", false);
        assertNull(handle(wake));
        Prefs.putBoolean(app, "pref_notify", true);
        // While the main screen is resumed, no wake message shows.
        DXWallpaperActivity.isResumed = true;
        assertNull(handle(wake));
    }

    @Test
    public void networkChangeSendsNotifyAlwaysAndPreloadWithNetwork() throws Exception {
        String preload = "com.daldato.dxhot.intent.PRELOAD";
        String pkg = app.getPackageName() + ";";
        // With the default active network, a connectivity change sends NOTIFY and PRELOAD to the
        // app's own package, and the fetch started by NOTIFY is awaited.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
        awaitFetch();
        assertEquals(pkg, sent(NOTIFY));
        assertEquals(pkg, sent(preload));

        // With no active network, NOTIFY is still sent but PRELOAD is not.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
        assertEquals(pkg, sent(NOTIFY));
        assertEquals("", sent(preload));
    }
}
