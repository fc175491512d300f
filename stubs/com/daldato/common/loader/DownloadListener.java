// Stand-in for the maker's page loader listener (callbacks of PreloadDownloader).
package com.daldato.common.loader;

/**
 * Callbacks of a {@link PreloadDownloader}, called on its background thread.
 */
public interface DownloadListener {
    /** Percent loaded, 0-100. */
    void onProgress(String url, int progress);

    void onFinish(String url);

    void onTimeout(String url);

    void onError(String url);
}
