/*
 * Checks what the application's start does with images left in an older folder on external
 * storage, and with its three monitors. A provider registered under the media store authority
 * records the DATA path of every insert. The folder is filled with two images and a text file, and
 * the main looper is run so the scan posted by onCreate completes. The test then counts the
 * inserts and the scan broadcasts. It then clears each monitor's static sReceiver by reflection
 * and calls onCreate again, expecting no new inserts and a logged notify event. Last, it expects
 * the receivers from that start to be gone after onTerminate.
 */
package com.daldato.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldato.common.stat.StatAgent;
import com.daldato.common.util.NetworkStateMonitor;
import com.daldato.common.util.PackageMonitor;
import com.daldato.common.util.StorageMonitor;
import com.daldato.wallpaper.image.Prefs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final DXWallpaperApplication app = (DXWallpaperApplication) RuntimeEnvironment.getApplication();
    /**
     * Paths recorded by the provider's insert, in call order; its size also numbers the row URIs
     * that insert returns.
     */
    private final List<String> media = new ArrayList<>();

    /**
     * Collects the receiver objects currently registered with the application, so they can be
     * compared by identity with the monitors' sReceiver values.
     */
    private List<Object> receivers() {
        List<Object> found = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            found.add(w.getBroadcastReceiver());
        }
        return found;
    }

    @Test
    public void firstStartPutsOldImagesInMediaStoreOnceAndMonitorsFollowTheApp() throws Exception {
        // The media store as a device has it (the host's refuses the type "image/*").
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public Uri insert(Uri uri, ContentValues values) {
                media.add(values.getAsString(MediaStore.Images.Media.DATA));
                // Appends the running count to the table URI, so the second insert returns the URI
                // ending in 2.
                return Uri.withAppendedPath(uri, "" + media.size());
            }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        File old = new File(Environment.getExternalStorageDirectory(), ".dxcontent/images");
        old.mkdirs();
        // The expected two inserts, with a.JPG among them, show that an upper-case image extension
        // counts and .txt does not.
        for (String name : new String[] {"a.JPG", "b.png", "notes.txt"}) {
            assertTrue(new File(old, name).createNewFile());
        }
        // The scan that the host's onCreate posted runs now.
        idleMainLooper();
        assertEquals(2, media.size());
        assertTrue(media.contains(new File(old, "a.JPG").getAbsolutePath()));
        int scans = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Each inserted image is also announced with one scan broadcast, so this count must
            // equal the two inserts.
            scans += "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(2, scans);

        // A later start (with the monitors of earlier tests' applications forgotten): no scan.
        List<Field> monitors = new ArrayList<>();
        for (Class<?> c : new Class<?>[] {NetworkStateMonitor.class, PackageMonitor.class, StorageMonitor.class}) {
            Field f = c.getDeclaredField("sReceiver");
            f.setAccessible(true);
            // The instance argument is null because the field is static; the value null makes the
            // next onCreate register a fresh receiver for this application.
            f.set(null, null);
            monitors.add(f);
        }
        // Clearing the events first makes index 0 the first event logged by this start.
        StatAgent.clear();
        Prefs.putBoolean(app, "pref_notify", false);
        app.onCreate();
        idleMainLooper();
        // Still two: the second start inserts nothing again.
        assertEquals(2, media.size());
        assertEquals("notify:false:1", StatAgent.getEvents().get(0));
        List<Object> registered = new ArrayList<>();
        for (Field f : monitors) {
            registered.add(f.get(null));
        }
        // Each monitor's new receiver must be among those registered with the application.
        assertTrue(receivers().containsAll(registered));
        app.onTerminate();
        // retainAll keeps only the monitor receivers that are still registered; after onTerminate
        // none may remain.
        registered.retainAll(receivers());
        assertEquals(0, registered.size());
    }
}
