/*
 * Wraps the fragment and is exposed to the fallback page's scripts as their JavaScript interface.
 */
package com.daldato.wallpaper.view;

class JsBridgeHolder {
    final WebViewFragment fragment;

    JsBridgeHolder(WebViewFragment fragment) {
        this.fragment = fragment;
    }
}
