/*
 * Carries one retry back into startPreload on a pool thread, keeping the URL, callback and shared
 * attempt counter so the limit spans every attempt.
 */
package com.daldato.wallpaper.content;

/**
 * Task for retrying the preload
 */
class PreloadTask implements Runnable {
    final PreloadManager owner;
    final String url;
    final PreloadCallback callback;
    final PreloadAttempts attempts;

    PreloadTask(PreloadManager owner, String url, PreloadCallback callback, PreloadAttempts attempts) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
        this.attempts = attempts;
    }

    @Override
    public void run() {
        owner.startPreload(url, callback, attempts);
    }
}
