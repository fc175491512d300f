/*
 * Checks the help screen. Started through its manifest entry under a chosen default locale, it
 * must show its title and load a bundled HTML page from assets. Chinese locales get the Chinese
 * page and all others get the English one. The first test also takes the JavaScript bridge the web
 * view registers and calls getVersionName by reflection, matching it to the package's version
 * name. The second checks that both bundled pages call that method, and restoreLocale puts back
 * the default locale captured at construction.
 */
package com.daldato.wallpaper.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.daldato.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private static final String PAGE = "file:///android_asset/";
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale saved = Locale.getDefault();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /** Starts help through the manifest under a locale; returns its web view. */
    private WebView startHelp(Locale locale) {
        // The locale is set before the activity starts because the page is chosen from it.
        Locale.setDefault(locale);
        WallpaperHelperActivity help = Robolectric.buildActivity(WallpaperHelperActivity.class,
                new Intent(ctx, WallpaperHelperActivity.class)).setup().get();
        assertEquals(ctx.getString(R.string.helper_title), help.getTitle().toString());
        return help.findViewById(R.id.wallpaper_help_web);
    }

    @Test
    public void helpLoadsLocalPageWhoseBridgeAnswersVersionName() throws Exception {
        WebView web = startHelp(Locale.CHINA);
        assertEquals(PAGE + "html/zh_CN/help.html", shadowOf(web).getLastLoadedUrl());

        // The bridge has no @JavascriptInterface: a page sees its methods only below target 17.
        assertTrue(ctx.getApplicationInfo().targetSdkVersion < 17);
        Object bridge = shadowOf(web).getJavascriptInterface("dianxin");
        String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        assertNotNull(version);
        // Reflection reaches the method without a compile-time type for the bridge object.
        assertEquals(version, bridge.getClass().getMethod("getVersionName").invoke(bridge));
    }

    @Test
    public void zhLocalesGetChinesePageOthersEnglishAndBothPagesAskBridge() throws Exception {
        // TAIWAN is zh_TW and still gets the zh_CN page, while FRANCE falls back to en_US.
        assertEquals(PAGE + "html/zh_CN/help.html", shadowOf(startHelp(Locale.TAIWAN)).getLastLoadedUrl());
        assertEquals(PAGE + "html/en_US/help.html", shadowOf(startHelp(Locale.FRANCE)).getLastLoadedUrl());
        for (String lang : new String[] {"zh_CN", "en_US"}) {
            try (InputStream in = ctx.getAssets().open("html/" + lang + "/help.html")) {
                // Each page is read as UTF-8 and must contain the call to the bridge's
                // getVersionName.
                assertTrue(lang, new String(in.readAllBytes(), "UTF-8").contains("dianxin.getVersionName()"));
            }
        }
    }
}
