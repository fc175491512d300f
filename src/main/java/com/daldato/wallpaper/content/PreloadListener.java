/*
 * Reacts to one download of the home page and reports the result to the manager and callback.
 * Completion marks the manager idle, saves success and the current time, cancels the loader and
 * calls back true. Completion can arrive as progress of 100 or more or as a finish event. Timeouts
 * and errors clear the busy flag and ask the manager to retry with the shared attempt counter.
 */
package com.daldato.wallpaper.content;

import android.util.Log;

import com.daldato.common.loader.DownloadListener;
import com.daldato.common.loader.PreloadDownloader;
import com.daldato.wallpaper.config.AppConfig;

/**
 * Listener for the preload of the home page
 */
class PreloadListener implements DownloadListener {

    final PreloadManager owner;
    final PreloadDownloader loader;
    final PreloadCallback callback;
    final PreloadAttempts attempts;

    /**
     * Ensures the results are stored and the callback fires only once, even if both the progress
     * event and the finish event arrive for one download.
     */
    private boolean finished;

    PreloadListener(PreloadManager owner, PreloadDownloader loader, PreloadCallback callback, PreloadAttempts attempts) {
        this.owner = owner;
        this.loader = loader;
        this.callback = callback;
        this.attempts = attempts;
        this.finished = false;
    }

    private void finish() {
        if (!finished) {
            finished = true;
            loader.cancel();
            owner.loading = false;
            owner.savePreloadSuccess(true);
            owner.savePreloadTime(System.currentTimeMillis());
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    @Override
    public void onProgress(String url, int progress) {
        if (AppConfig.debugMode)
            Log.i("DXHOT3", "Preload Progress: " + progress);
        if (progress >= 100) {
            finish();
        }
    }

    @Override
    public void onFinish(String url) {
        if (AppConfig.debugMode)
            Log.i("DXHOT3", "Preload Finished" + Thread.currentThread());
        
        finish();
    }

    @Override
    public void onTimeout(String url) {
        if (AppConfig.debugMode)
            Log.i("DXHOT3", "Preload Timeout");
        owner.loading = false;
        // loading is cleared first so the retried startPreload is not refused; the callback then
        // gets false while a retry is pending, and true when no retry was queued.
        boolean retried = owner.retryPreload(url, callback, attempts);
        if (callback != null) {
            callback.onResult(!retried);
        }
    }

    @Override
    public void onError(String url) {
        if (AppConfig.debugMode)
            Log.i("DXHOT3", "Preload Error");
        owner.loading = false;
        boolean retried = owner.retryPreload(url, callback, attempts);
        if (callback != null) {
            callback.onResult(!retried);
        }
    }

}
