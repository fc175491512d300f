/*
 * Hosts the wallpaper WebView and drives its loading spinner, top bar, back navigation and error
 * handling. While the home page loads, each progress update restarts a 40-second timer that runs
 * LoadTimeoutTask. A "success" JavaScript callback cancels that timer, as does a finished
 * home-page load. If the timer fires first, the home page is replaced by the fallback URL with
 * JsBridgeHolder attached. reload() bypasses the cache and sets reloadPending, so the next
 * finished load restores default caching and tells the activity that loading has ended.
 */
package com.daldato.wallpaper.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.web.fragment.BaseWebViewFragment;
import com.daldato.common.util.DebugLog;
import com.daldato.common.util.NetworkUtil;
import com.daldato.web.view.WebViewHelper;

import org.apache.http.HttpStatus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 封装WebView显示的Fragment
 * <p/>
 * 处理DXWebView的各种事件:
 * 1. 页面切换;
 * 2.请求更改title;
 * 3.当WebView的加载进度改变
 * 4.页面加载完成
 * 5.页面加载失败,将切换到失败页面,失败页面只允许切换是返回到正常页面
 * 6.当可以预加载当前的url时,将执行预加载操作{@link #preload()}
 */
public class WebViewFragment extends BaseWebViewFragment {

    /**
     * Set only by a "success" JavaScript callback and cleared when a home page finishes; while it
     * is true, progress updates arm no timeout and a pending timeout shows no error.
     */
    boolean pageReady;
    /**
     * Set by the first preload, so canPreload() answers false afterwards and each instance
     * preloads at most once.
     */
    private boolean preloadDone;
    private View loadingView;
    /**
     * Last level and manager read from pageParams; they carry over to pages that omit them and are
     * reused by reportDownload and by reportPage's fallback branch.
     */
    int level = 0;
    String manager = "";
    private LoadTimeoutTask loadTimeoutTask;
    /**
     * Set by reload(); the next finished load clears it after telling the activity that loading
     * stopped.
     */
    private boolean reloadPending;
    /**
     * Static, so every instance shares it and each onCreate rewrites it; reload() compares the
     * current URL against it.
     */
    private static String fallbackUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reload() calls equals on both URLs, so both must be set before it runs.
        loadErrorPageUrl = AppConfig.getLoadErrorPageUrl();
        fallbackUrl = AppConfig.getErrorPageUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The spinner is only added when the base view is a FrameLayout; otherwise loadingView
        // stays null and showLoading and hideLoading do nothing.
        if (rootView instanceof FrameLayout) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // With rootView as the root, the layout is attached to it and inflate returns
            // rootView, so the icon is found within the whole root.
            View loadingLayout = layoutInflater.inflate(R.layout.dxw_loading_layout, (ViewGroup) rootView);
            loadingView = loadingLayout.findViewById(R.id.dxw_loading_icon);
            ((RotateView) loadingView).setRotateDrawable(getActivity().getResources().getDrawable(R.drawable.dxw_backw_default));
            ((RotateView) loadingView).startRotate(0.5f, true);
            // It keeps rotating while hidden; showLoading and hideLoading only switch its
            // visibility.
            loadingView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Returns true when the press was handled here and false to pass it on; on a home page, or one
     * whose level parameter is "0", it is always passed on.
     */
    @Override
    public boolean onBackPressed() {
        boolean result;

        String url = webView.getUrl();
        // When the page asked to intercept back, the helper handles it whether or not there is
        // history.
        if (url != null && interceptBack) {
            WebViewHelper.handleBack(webView);
            result = true;
        } else if (webView.canGoBack()) {
            if (isHomePage(url)) {
                result = false;
            } else if ("0".equals(pageParams.get("level"))) {
                result = false;
            } else {
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                // From an error page it jumps back two entries, skipping the entry before it: with
                // history [A, B, error] it lands on A. With exactly two entries there is no such
                // target, so the press is passed on.
                if (isErrorPage(url)) {
                    if (backForwardList.getSize() == 2) {
                        result = false;
                    } else {
                        webView.goBackOrForward(-2);
                        result = true;
                    }
                } else {
                    webView.goBack();
                    result = true;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onPageStarted(String destination) {
        super.onPageStarted(destination);
        // The top bar is refreshed at each page start, using whatever title the WebView holds at
        // that moment.
        reportPage(getWebView(), getWebView().getTitle());

        // Pages with level "2", and error pages, load without the spinner.
        if (!"2".equals(pageParams.get("level")) && !isErrorPage(destination)) {
            showLoading();
        }
    }

    /**
     * Removing before re-posting keeps at most one pending timeout, so each call restarts the full
     * 40000 ms (40 s) window instead of stacking runs.
     */
    private void startLoadTimeout() {
        if (loadTimeoutTask == null) {
            loadTimeoutTask = new LoadTimeoutTask(this);
        }
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 40000);
    }

    private void cancelLoadTimeout() {
        handler.removeCallbacks(loadTimeoutTask);
    }

    @Override
    protected void onProgressChanged(int newProgress) {
        super.onProgressChanged(newProgress);

        // Progress 100 and onPageFinished both call onLoadFinished, so it may run twice per load;
        // each of its steps can safely repeat.
        if (newProgress == 100) {
            onLoadFinished();
        } else if (isHomePage(getCurrentUrl())) {
            if (DebugLog.isEnabled()) {
                Log.d("DXHOT3", "isHomePage Start Check Timeout");
            }
            if (!pageReady) {
                startLoadTimeout();
            }
        }

    }

    /**
     * If the activity rejects the loading state, the top bar falls back to the recommend title at
     * level 0.
     */
    private void notifyActivityState(boolean loading) {
        if (webView != null) {
            DXWallpaperActivity activity = (DXWallpaperActivity) getActivity();
            try {
                activity.setLoading(loading);
            } catch (Exception e) {
                activity.updateTopBar(0, getString(R.string.dxw_recommend_title), "", "");
                Log.w("DXWebViewFragment", e);
            }
        }
    }

    /**
     * Copies level and manager from pageParams into the fields before updating the top bar. A
     * non-numeric level, or any other failure, falls back to the WebView title with the previous
     * level and an empty manager and URL. When that title is null, the recommend string is shown
     * instead.
     */
    private void reportPage(WebView view, String title) {
        if (view != null) {
            DXWallpaperActivity activity = (DXWallpaperActivity) getActivity();
            try {
                if (pageParams.containsKey("level")) {
                    level = Integer.valueOf((String) pageParams.get("level"));
                }
                if (pageParams.containsKey("manager")) {
                    manager = (String) pageParams.get("manager");
                }
                activity.updateTopBar(level, title, manager, view.getUrl());
            } catch (Exception e) {
                String activityTitle = "";
                if (view.getTitle() == null) {
                    activityTitle = getString(R.string.dxw_recommend_title);
                } else {
                    activityTitle = view.getTitle();
                }
                activity.updateTopBar(level, activityTitle, "", "");
                Log.w("DXWebViewFragment", e);
            }
        }
    }

    @Override
    protected void onReceivedTitle(WebView page, String title) {
        reportPage(page, title);
    }

    @Override
    protected void onPageFinished(String destination) {
        super.onPageFinished(destination);
        onLoadFinished();
    }

    private void onLoadFinished() {
        hideLoading();

        if (isHomePage(webView.getUrl())) {
            if (DebugLog.isEnabled()) {
                Log.d("DXHOT3", "isHomePage onLoadFinished stop Check Timeout");
            }
            cancelLoadTimeout();
            // Clearing the flag means the next home-page load must report "success" again before
            // its timer is ignored.
            pageReady = false;
        }

        WebSettings webSettings = webView.getSettings();
        // reload() switches to LOAD_NO_CACHE, and restoring LOAD_DEFAULT here limits the uncached
        // pass to that one load; the view is then redrawn 1000 ms later.
        if (webSettings.getCacheMode() != WebSettings.LOAD_DEFAULT) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.postInvalidateDelayed(1000L);

            // Not exists in SDK 15 or above
            if (Build.VERSION.SDK_INT < 15) {
                // Below API 15 the settings object's declared postSync method is called by
                // reflection, and every reflection failure is ignored.
                try {
                    Method postSync = webSettings.getClass().getDeclaredMethod("postSync");
                    postSync.setAccessible(true);
                    postSync.invoke(webSettings);
                    DebugLog.log("WebSettings postSync done.");
                } catch (SecurityException se) {
                } catch (IllegalArgumentException iae) {
                } catch (NoSuchMethodException nsme) {
                } catch (IllegalAccessException iae) {
                } catch (InvocationTargetException ite) {
                }
            }
        }

        // Ends the cycle begun by reload(): the activity hears once that loading is over, then the
        // flag clears.
        if (reloadPending) {
            notifyActivityState(false);
            reloadPending = false;
        }
    }

    @Override
    public void setupWebView(WebView webView) {
        // This override does not call super; it only installs the download listener.
        webView.setDownloadListener(new DownloadStartListener(this));
    }

    /**
     * Called by the download listener, which passes the download URL in place of the page URL; any
     * failure, such as a detached activity, is only printed.
     */
    final void reportDownload(String url) {
        try {
            ((DXWallpaperActivity) getActivity()).updateTopBar(level, webView.getTitle(), manager, url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int errorCode) {
        // Codes 1 to 3 map to messages; any other code leaves messageId at 0, so nothing is shown.
        int messageId = 0;
        switch (errorCode) {
            case 1:
                messageId = R.string.dxw_bad_url;
                break;
            case 2:
                messageId = R.string.dxw_connection_refuse;
                break;
            case 3:
                messageId = R.string.dxw_file_not_found;
                break;
        }

        if (messageId != 0) {
            showMessage(getActivity().getResources().getString(messageId));
        }
    }

    @Override
    public void showErrorPage(int errorCode) {
        if (webView != null) {
            webView.clearView();
            // A 408 timeout on the home page swaps in fallbackUrl; every other error goes to the
            // base error page.
            if (isHomePage(getCurrentUrl()) && errorCode == HttpStatus.SC_REQUEST_TIMEOUT) {
                webView.stopLoading();
                // Registered before loadUrl so that the fallback page's scripts find the "dianxin"
                // interface.
                webView.addJavascriptInterface(new JsBridgeHolder(this), "dianxin");
                webView.loadUrl(fallbackUrl);
            } else {
                super.showErrorPage(errorCode);
            }
        }
    }

    /**
     * Returns -1 when there are no page parameters or no level; a non-numeric level throws
     * NumberFormatException.
     */
    public int getLevel() {
        if (pageParams != null) {
            String level = (String) pageParams.get("level");
            if (level != null) {
                return Integer.valueOf(level);
            }
        }
        return -1;
    }

    @Override
    public void reload() {
        reloadPending = true;
        String currentUrl = webView.getUrl();
        // The load-error page is left to the base reload. Other pages are fetched without cache.
        // From the fallback page the wallpaper URL, with common parameters added, is loaded
        // afresh, since a plain reload would only fetch the fallback again.
        if (!loadErrorPageUrl.equals(currentUrl)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (fallbackUrl.equals(currentUrl)) {
                String url = NetworkUtil.addCommonParams(getActivity(), AppConfig.wallpaperUrl);
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
        } else {
            super.reload();
        }
    }

    @Override
    protected boolean isHomePage(String url) {
        // Error pages never count as home pages, so they never start the load timeout.
        return AppConfig.isAllowedUrl(url) && !isErrorPage(url);
    }

    @Override
    public boolean canPreload() {
        return super.canPreload() && !preloadDone;
    }

    /**
     * 请求预加载
     */
    @Override
    public void preload() {
        // The broadcast stays within this app's package and asks for loading at once through
        // "load_now".
        getActivity().sendBroadcast(
                new Intent("com.daldato.dxhot.intent.PRELOAD").setPackage(getActivity().getPackageName())
                        .putExtra("load_now", true));
        preloadDone = true;
        if (AppConfig.debugMode)
            Log.d("DXHOT3", "need getPermission");
    }

    /**
     * 存放当前页面的 是否可消除loadinig
     *
     * @param jsonStr
     */
    @Override
    public void onJsCallback(String jsonStr) {

        if (DebugLog.isEnabled()) {
            Log.d("DXHOT3", "webOnPageStarted jsonis :" + jsonStr);
        }

        // Only the exact string "success" marks the page ready; null or any other text changes
        // nothing.
        if (jsonStr != null && jsonStr.equals("success")) {
            pageReady = true;
            cancelLoadTimeout();
        }
    }
}
