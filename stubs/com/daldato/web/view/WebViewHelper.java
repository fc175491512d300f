// Stand-in for the maker's web SDK WebView helper (com.daldato.web.view.WebViewHelper).
package com.daldato.web.view;

import android.webkit.WebView;

/**
 * Helpers for the pages shown in a web fragment.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /**
     * Hands the back key to the page: fires a "backbutton" event on its document. Used while the
     * page has asked to intercept back (BaseWebViewFragment's JS callback setInterceptBack).
     */
    public static void handleBack(WebView webView) {
        webView.loadUrl("javascript:(function(){var e=document.createEvent('Events');"
                + "e.initEvent('backbutton',true,true);document.dispatchEvent(e);})()");
    }
}
