/*
 * Starts DXWallpaperActivity under Robolectric in three ways: with the launcher intent, with a
 * notification intent that carries a URL, and plainly while a LocalServer offers an update. It
 * checks the top bar, the web view's loaded URL, and the screens it opens. A second start inside
 * the same test shows which effects happen only once. The start helper builds the activity up to
 * resumed and drains the main looper.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldato.common.util.NetworkUtil;
import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.update.DownloadAskActivity;
import com.daldato.wallpaper.update.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DXWallpaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts over the app's whole broadcast history, so the number never drops when the activity
     * is started again.
     */
    private long shortcutBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    private DXWallpaperActivity start(Intent intent) {
        DXWallpaperActivity activity = Robolectric.buildActivity(DXWallpaperActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launchShowsSplashTopBarAndHomePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to this activity.
        assertEquals(DXWallpaperActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        ActivityController<DXWallpaperActivity> controller =
                Robolectric.buildActivity(DXWallpaperActivity.class, launch).setup();
        DXWallpaperActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(2131230720), ((TextView) activity.topBar.findViewById(2131361889)).getText().toString());
        assertEquals(View.VISIBLE, activity.topBar.findViewById(2131361887).getVisibility());
        // The home page is AppConfig.wallpaperUrl with the common parameters added by NetworkUtil.
        assertEquals(NetworkUtil.addCommonParams(app, AppConfig.wallpaperUrl),
                shadowOf(activity.getWebFragment().getWebView()).getLastLoadedUrl());
        assertEquals(1L, shortcutBroadcasts());
        // The static isResumed follows the controller: true after setup, false after pause.
        assertTrue(DXWallpaperActivity.isResumed);
        controller.pause();
        assertFalse(DXWallpaperActivity.isResumed);

        // The splash the launch opened closes itself (after 3 s).
        Intent splashIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        assertFalse(splash.isFinishing());
        // Polls up to 80 times at 100 ms, 8 s of real time, well above the 3 s the splash waits.
        for (int i = 0; i < 80 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(splash.isFinishing());

        // Only the first start adds the shortcut.
        start(launch);
        assertEquals(1L, shortcutBroadcasts());
    }

    @Test
    public void notificationIntentLoadsItsUrlWithBackButton() {
        String url = "https://news.example/story?id=7";
        // need_plash false skips the splash, which is why no activity is started here.
        DXWallpaperActivity activity = start(new Intent(app, DXWallpaperActivity.class).putExtra("need_plash", false)
                .putExtra("url", url).putExtra("activity_start_from_notification", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebView web = activity.getWebFragment().getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A real page load is imitated: the history gets an entry, then the page-start and title
        // callbacks run on the view's own clients.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Story");
        ShadowLooper.idleMainLooper();
        // After a page load in a notification start, the back view in the top bar is shown.
        assertEquals(View.VISIBLE, activity.topBar.findViewById(2131361888).getVisibility());
        assertEquals("Story", ((TextView) activity.topBar.findViewById(2131361889)).getText().toString());
    }

    @Test
    public void startOffersNewerVersionOncePerDay() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/update.json", 200, "{\"versionCode\":9,\"versionName\":\"9.0\",\"description\":\"new\","
                    + "\"priority\":0,\"apkUrl\":\"/app.apk\",\"size\":123}");
            // The static outlives each test, so it starts at 0 here and is reset in finally.
            UpdateChecker.newVersionCode = 0;
            Intent intent = new Intent(app, DXWallpaperActivity.class).putExtra("need_plash", false);
            DXWallpaperActivity activity = start(intent);
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Right after start there is no offer and the update marker in the top bar is hidden.
            assertEquals(View.GONE, activity.topBar.findViewById(2131361891).getVisibility());
            // The offer appears only after 3 s of looper time.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(DownloadAskActivity.class.getName(), ask.getComponent().getClassName());
            // The extra defaults to true here, so this passes only if the start path sets it to
            // false.
            assertFalse(ask.getBooleanExtra("activity_start_from_menu", true));
            // The ask screen may close the main screen.
            shadowOf(activity).receiveResult(ask, -1, new Intent().putExtra("finishActivity", true));
            assertTrue(activity.isFinishing());

            // Asked once a day; the stored update marks the top bar.
            activity = start(intent);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(View.VISIBLE, activity.topBar.findViewById(2131361891).getVisibility());
        } finally {
            UpdateChecker.newVersionCode = 0;
        }
    }
}
