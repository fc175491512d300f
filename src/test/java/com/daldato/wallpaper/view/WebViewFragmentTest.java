/*
 * Robolectric tests that drive the wallpaper activity's web fragment by calling its WebView
 * callbacks directly, without loading real pages. Each test starts the activity with need_plash
 * false and takes the URL the fragment loaded on startup as home. It then simulates navigation
 * through open(), which pushes a history entry, fires onPageStarted, can deliver a title, and runs
 * the main looper. Assertions read the top bar, started activities, toasts, broadcasts and the
 * last URL the fragment itself gave the WebView, which open() never changes. Timed behaviour is
 * checked by advancing the main looper clock.
 */
package com.daldato.wallpaper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daldato.common.util.NetworkUtil;
import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.activity.WallpaperChooserActivity;
import com.daldato.wallpaper.activity.WallpaperManagerActivity;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.content.PreloadManager;
import com.daldato.web.fragment.BaseWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * An address outside AppConfig.wallpaperUrl; tests append paths and level queries to it to
     * make pages that are not site pages.
     */
    private static final String OTHER = "https://other.example/";
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private DXWallpaperActivity activity;
    private WebViewFragment fragment;
    private WebView web;
    private WebViewClient client;
    private String home;

    @Before
    public void startMainScreen() throws Exception {
        // A new LocalServer for each test, closed in stopServer; its URLs are used where the
        // fragment must build or forward a real address.
        server = new LocalServer();
        activity = Robolectric.buildActivity(DXWallpaperActivity.class,
                new Intent(app, DXWallpaperActivity.class).putExtra("need_plash", false)).setup().get();
        fragment = activity.getWebFragment();
        web = fragment.getWebView();
        client = shadowOf(web).getWebViewClient();
        // The URL the fragment loaded while the activity was set up becomes home, which later
        // assertions compare against.
        home = loaded();
        // Simulates that load starting, so the WebView history begins with home, which the back
        // tests expect to return to.
        open(home, null);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** The WebView goes to url (history entry, page started) and gets its title. */
    private void open(String url, String title) {
        // The shadow only records the entry and fetches nothing, so the fragment reacts only to
        // the callbacks fired next.
        shadowOf(web).pushEntryToHistory(url);
        client.onPageStarted(web, url, null);
        if (title != null) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        }
        // Runs what the callbacks posted to the main thread, so views are updated before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private BaseWebViewFragment.JsCallback js() {
        return (BaseWebViewFragment.JsCallback) shadowOf(web).getJavascriptInterface("dianxin");
    }

    /**
     * This is the last URL passed to loadUrl; open() leaves it unchanged, so it shows only what
     * the code under test chose to load.
     */
    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private View bar(int id) {
        return activity.topBar.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) bar(id)).getText().toString();
    }

    /**
     * Robolectric removes the intent from its queue, so each call reads the next activity started
     * since the previous call.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Filters every broadcast the application has sent since the test began, so a count includes
     * earlier sends in the same test.
     */
    private List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    @Test
    public void pageLevelAndManagerDriveTopBarAndSpinner() {
        View spinner = fragment.getView().findViewById(R.id.dxw_loading_icon);
        // On a level 1 page with manager=wallpaper, the spinner shows while loading and hides at
        // progress 100. The top-bar view 2131361890 then opens WallpaperManagerActivity.
        open(AppConfig.wallpaperUrl + "list?level=1&manager=wallpaper", "Walls");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, bar(2131361887).getVisibility());
        bar(2131361890).performClick();
        assertEquals(WallpaperManagerActivity.class.getName(), started());

        // At level 2 the spinner is expected to be hidden right after the page starts, and the
        // title delivered by open() becomes the text of 2131361889.
        open(AppConfig.wallpaperUrl + "view?level=2&manager=", "View");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, bar(2131361888).getVisibility());
        assertEquals("View", text(2131361889));

        open(AppConfig.wallpaperUrl + "item?level=-1&manager=", "Picture");
        assertEquals("Picture", text(2131361889));
        // At level -1, view 2131361890 carries string resource 2131230736 and starts
        // WallpaperChooserActivity for a result.
        assertEquals(app.getString(2131230736), text(2131361890));
        bar(2131361890).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // Result code -1 is Activity.RESULT_OK; the fragment is expected to start the component
        // named in the returned intent.
        shadowOf(activity).receiveResult(chooser, -1, new Intent().setClassName("com.example", "com.example.Set"));
        assertEquals("com.example.Set", started());

        // Another category: logo, app title and the ad button.
        open(AppConfig.wallpaperUrl + "news?level=0&manager=news", "News");
        // With manager=news at level 0, the title is expected to be string resource 2131230720 and
        // not the page title News.
        assertEquals(View.VISIBLE, bar(2131361798).getVisibility());
        assertEquals(View.GONE, bar(2131361888).getVisibility());
        assertEquals(app.getString(2131230720), text(2131361889));
    }

    @Test
    public void homePageWithoutSuccessGetsFallbackWhoseReloadRebuildsHome() {
        // Progress 30 plus the "success" call from page JavaScript: 41 idle seconds are expected
        // to pass without the fragment loading anything new.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        js().webOnPageStarted("success");
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertEquals(home, loaded());

        client.onPageFinished(web, home);
        // A second home load gets no "success". Nothing changes after 39 seconds, but one more
        // second loads the error page, so the fallback fires between 39 and 40 seconds after this
        // load began.
        open(home, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        assertEquals(home, loaded());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(AppConfig.getErrorPageUrl(), loaded());

        open(AppConfig.getErrorPageUrl(), null);
        // Changing wallpaperUrl before reload shows that reload on the error page builds home from
        // the current field, with NetworkUtil.addCommonParams applied, and does not reuse the old
        // home URL.
        AppConfig.wallpaperUrl = server.url("/v2/");
        fragment.reload();
        assertEquals(NetworkUtil.addCommonParams(app, server.url("/v2/")), loaded());
    }

    @Test
    public void loadErrorsShowTheirMessageAndErrorPage() {
        // There are four error codes but only three messages: the timeout error is expected to
        // show no new toast.
        int[] codes = {WebViewClient.ERROR_BAD_URL, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_FILE_NOT_FOUND,
                WebViewClient.ERROR_TIMEOUT};
        int[] messages = {R.string.dxw_bad_url, R.string.dxw_connection_refuse, R.string.dxw_file_not_found};
        for (int i = 0; i < codes.length; i++) {
            open(OTHER, null);
            client.onReceivedError(web, codes[i], "failed", OTHER);
            // Worked case: for i = 3 (timeout) the count stays 3, and the latest toast is still
            // messages[min(3, 2)], the file-not-found text, while the load-error page is still
            // loaded.
            assertEquals(Math.min(i + 1, 3), ShadowToast.shownToastCount());
            assertEquals(app.getString(messages[Math.min(i, 2)]), ShadowToast.getTextOfLatestToast());
            assertEquals(AppConfig.getLoadErrorPageUrl(), loaded());
        }
        // Reload on the load-error page retries the failed page.
        open(AppConfig.getLoadErrorPageUrl(), null);
        fragment.reload();
        assertEquals(OTHER, loaded());
    }

    @Test
    public void backKeyAndTopBarBackFollowHistory() {
        // On a level 1 page, the activity's back press steps the WebView back to home.
        open(OTHER + "a?level=1", null);
        activity.onBackPressed();
        assertEquals(home, web.getUrl());
        open(OTHER + "b?level=0", null);
        // On a level 0 page the fragment leaves the back press unhandled.
        assertFalse(fragment.onBackPressed());
        // The first load-error page handles back by returning to home; a second one, opened right
        // after, is expected to leave back unhandled.
        open(AppConfig.getLoadErrorPageUrl(), null);
        assertTrue(fragment.onBackPressed());
        assertEquals(home, web.getUrl());
        open(AppConfig.getLoadErrorPageUrl(), null);
        assertFalse(fragment.onBackPressed());
        open(OTHER + "d", null);
        // With back interception on, the fragment handles back by loading a javascript: URL and
        // does not navigate.
        js().setInterceptBack(true);
        assertTrue(fragment.onBackPressed());
        assertTrue(loaded().startsWith("javascript:"));

        // On a level 2 page, view 2131361888 steps the WebView back to the previous entry and
        // keeps the activity open.
        open(OTHER + "e?level=2", null);
        bar(2131361888).performClick();
        assertEquals(OTHER + "d", web.getUrl());
        assertFalse(activity.isFinishing());
        // A home page (any page of the site) leaves back to the top bar: it reopens the list.
        open(AppConfig.wallpaperUrl + "c?level=1", null);
        assertFalse(fragment.onBackPressed());
        // On a site page the same view starts DXWallpaperActivity and finishes this activity.
        bar(2131361888).performClick();
        assertEquals(DXWallpaperActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preloadIsRequestedOnceAfterTheHomePageLoads() {
        // A home load that reported an error sends no preload broadcast, even after
        // onPageFinished.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "failed", home);
        client.onPageFinished(web, home);
        assertEquals(0, broadcasts("com.daldato.dxhot.intent.PRELOAD").size());
        // Two clean home loads are expected to produce exactly one preload broadcast, addressed to
        // this application's package.
        for (int i = 0; i < 2; i++) {
            open(home, null);
            client.onPageFinished(web, home);
        }
        List<Intent> preloads = broadcasts("com.daldato.dxhot.intent.PRELOAD");
        assertEquals(app.getPackageName(), preloads.get(preloads.size() - 1).getPackage());
        assertEquals(1, preloads.size());
    }

    @Test
    public void downloadBroadcastCarriesThePermissionGrantedByBroadcast() {
        // The receiver sees the permission broadcast only after the main looper runs, and stores
        // its "permissions" extra as the home page permission.
        app.sendBroadcast(new Intent("com.daldato.preload.permission.success").putExtra("permissions", "silenceInstall"));
        ShadowLooper.idleMainLooper();
        assertEquals("silenceInstall", PreloadManager.getHomePagePermission(app));

        String apk = server.url("/files/app.apk");
        // An APK download started from the page is forwarded as a DOWNLOAD broadcast for this
        // package, with the URL as data. has_permission is expected true because of the permission
        // stored above.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 10);
        Intent download = broadcasts("android.intent.action.dianxin.DOWNLOAD").get(0);
        assertEquals(apk, download.getDataString());
        assertEquals(app.getPackageName(), download.getPackage());
        assertTrue(download.getBooleanExtra("has_permission", false));
    }
}
