// Stand-in for the maker's web SDK base fragment (com.daldato.web.fragment.BaseWebViewFragment).
package com.daldato.web.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldato.web.permission.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment holding a WebView. Keeps the query parameters of the current page in
 * {@link #pageParams}, exposes the JS callback "dianxin" to pages, shows an error page when a
 * load fails and asks for a preload once a home page has loaded.
 * <p/>
 * The URL comes from the "url" argument or {@link #loadUrl(String)}.
 */
public class BaseWebViewFragment extends Fragment {
    /** Name of the script interface that pages call ({@link JsCallback}). */
    public static final String JS_NAME = "dianxin";

    protected WebView webView;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** Query parameters of the current page (e.g. level, manager). */
    protected Map<String, String> pageParams = new HashMap<String, String>();
    /** Set by the page through {@link JsCallback#setInterceptBack}; cleared on each page start. */
    protected boolean interceptBack;
    protected String loadErrorPageUrl = "file:///android_asset/html/load_error.html";
    protected String errorPageUrl = "file:///android_asset/html/error.html";

    private String currentUrl;
    private String homeUrl;
    private String failedUrl;
    private boolean loadFailed;
    private String permissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = PermissionChecker.load(getActivity());
        if (homeUrl == null && getArguments() != null) {
            homeUrl = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JsCallback(), JS_NAME);
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
        setupWebView(webView);
        if (homeUrl != null) {
            webView.loadUrl(homeUrl);
        }
        return root;
    }

    /**
     * Loads url; the first URL loaded is the home page. Before the view exists it is kept for
     * onCreateView.
     */
    public void loadUrl(String url) {
        if (webView == null || homeUrl == null) {
            homeUrl = url;
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Called once the WebView is made, before the first load. */
    public void setupWebView(WebView webView) {
    }

    public WebView getWebView() {
        return webView;
    }

    /** The URL of the page being loaded or shown. */
    public String getCurrentUrl() {
        return currentUrl != null ? currentUrl : (webView != null ? webView.getUrl() : null);
    }

    /** The granted permissions, as {@link PermissionChecker} reads them. */
    public String getPermissions() {
        return permissions;
    }

    /** The host stored newly granted permissions: take them. */
    public void onPermissionGranted() {
        permissions = PermissionChecker.load(getActivity());
    }

    protected boolean isHomePage(String url) {
        return url != null && url.equals(homeUrl);
    }

    protected boolean isErrorPage(String url) {
        return url != null && (url.equals(loadErrorPageUrl) || url.equals(errorPageUrl));
    }

    /** Whether the page just loaded may be preloaded: a home page that loaded without error. */
    public boolean canPreload() {
        return !loadFailed && isHomePage(getCurrentUrl());
    }

    /** Asks for a preload of the current page; called after a load when canPreload() is true. */
    public void preload() {
    }

    /** Goes back in the page history; false if there is none. */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back from outside (e.g. a top-bar button): same as the back key. */
    public boolean handleBack() {
        return webView != null && onBackPressed();
    }

    /** Reloads; on the load-error page the failed page is loaded again. */
    public void reload() {
        if (webView == null) {
            return;
        }
        if (failedUrl != null && isErrorPage(webView.getUrl())) {
            webView.loadUrl(failedUrl);
        } else {
            webView.reload();
        }
    }

    /** Shows the load-error page in place of the failed one. */
    public void showErrorPage(int errorCode) {
        if (webView != null) {
            String url = getCurrentUrl();
            if (!isErrorPage(url)) {
                failedUrl = url;
            }
            webView.stopLoading();
            webView.loadUrl(loadErrorPageUrl);
        }
    }

    /**
     * A load failed: 1 bad URL, 2 connection failed, 3 file not found, 408 timeout, else the
     * WebView's code.
     */
    public void onError(int errorCode) {
    }

    /** The host's loading state changed. */
    public void onLoadingChanged(boolean loading) {
    }

    /** A page reported through the JS callback (e.g. "success"). Runs on the UI thread. */
    public void onJsCallback(String json) {
    }

    protected void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onPageStarted(String url) {
    }

    protected void onPageFinished(String url) {
    }

    protected void onProgressChanged(int newProgress) {
    }

    protected void onReceivedTitle(WebView view, String title) {
    }

    static int toErrorCode(int webViewError) {
        switch (webViewError) {
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                return 1;
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
                return 2;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_FILE:
                return 3;
            case WebViewClient.ERROR_TIMEOUT:
                return 408;
            default:
                return webViewError;
        }
    }

    static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = url != null ? Uri.parse(url) : null;
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            pageParams = parseParams(url);
            interceptBack = false;
            loadFailed = false;
            BaseWebViewFragment.this.onPageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BaseWebViewFragment.this.onPageFinished(url);
            if (canPreload()) {
                preload();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            int code = toErrorCode(errorCode);
            onError(code);
            showErrorPage(code);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            BaseWebViewFragment.this.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            BaseWebViewFragment.this.onReceivedTitle(view, title);
        }
    }

    /** Exposed to pages as {@link #JS_NAME}. */
    public class JsCallback {
        /** The page reports its state, e.g. "success" once it is ready. */
        @JavascriptInterface
        public void webOnPageStarted(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onJsCallback(json);
                }
            });
        }

        /** The page takes over the back key (see WebViewHelper.handleBack) until the next page. */
        @JavascriptInterface
        public void setInterceptBack(boolean intercept) {
            interceptBack = intercept;
        }
    }
}
