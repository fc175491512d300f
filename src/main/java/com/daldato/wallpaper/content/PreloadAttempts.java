package com.daldato.wallpaper.content;

/**
 * Counts preload attempts; retries stop after three
 */
class PreloadAttempts {
    /**
     * Incremented by startPreload and checked against 3 by retryPreload.
     */
    int count;

    PreloadAttempts() {
        count = 0;
    }
}
