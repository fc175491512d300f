/*
 * Runs when the home-page load timer expires; unless a script has marked the page ready, it shows
 * the fragment's error page with status 408.
 */
package com.daldato.wallpaper.view;

import org.apache.http.HttpStatus;

class LoadTimeoutTask implements Runnable {
    final WebViewFragment fragment;

    LoadTimeoutTask(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.pageReady) {
            fragment.showErrorPage(HttpStatus.SC_REQUEST_TIMEOUT);
        }
    }
}
