// Stand-in for the update SDK's listener of an update download request.
package com.daldato.appupdate;

/**
 * Outcome of {@link UpdateManager#downloadUpdate}; progress itself goes to the
 * {@link DownloadListener}s.
 */
public interface DownloadRequestListener {
    /** The APK download has started. */
    void onDownloadStarted();

    /** No newer version is known, so there is nothing to download. */
    void onNothingToDownload();
}
