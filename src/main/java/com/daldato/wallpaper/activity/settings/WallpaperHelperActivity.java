/*
 * Shows a bundled HTML help page in a WebView with zoom off, JavaScript on, and a bridge object
 * registered as "dianxin" so the page can ask for the version name.
 */
package com.daldato.wallpaper.activity.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.daldato.wallpaper.R;

import java.util.Locale;

public class WallpaperHelperActivity extends Activity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_helper);

        webView = (WebView) findViewById(R.id.wallpaper_help_web);

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // 为js代码添加交互接口
        webView.addJavascriptInterface(new HelperJsBridge(this), "dianxin");

        webView.loadUrl(getHelpUrl());

        super.setTitle(R.string.helper_title);
    }

    public String getHelpUrl() {
        String url = "file:///android_asset/";

        // Any default locale whose tag starts with zh, such as zh_CN or zh_TW, gets the zh_CN
        // page; every other locale gets en_US.
        String flang = Locale.getDefault().toString();

        if (flang != null && flang.startsWith("zh")) {
            return url + "html/zh_CN/help.html";
        } else {
            return url + "html/en_US/help.html";

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed together with the activity so its resources are freed.
        webView.destroy();
    }
}
