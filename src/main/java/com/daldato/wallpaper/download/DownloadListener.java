/*
 * Callbacks that report a download's progress and its final success or failure, keyed by URL.
 */
package com.daldato.wallpaper.download;

public interface DownloadListener {
    public void onProgress(String url, int progress);

    public void onDownloadFinished(String url, boolean success);

}
