// Stand-in for the update SDK's listener of the APK download.
package com.daldato.appupdate;

import android.content.Context;

/**
 * Registered with {@link UpdateManager#registerListener}; called from the download thread.
 */
public interface DownloadListener {
    /** The transfer starts; totalBytes is -1 when the server sends no length. */
    void onDownloadStart(Context context, String filename, long bytesSoFar, long totalBytes);

    void onUpdateProgress(Context context, long bytesSoFar, long totalBytes);

    /**
     * The transfer ended. errorCode: 0 success, 1 cancelled, 3 no network, 5 storage write
     * error, 6 HTTP error (retryAfter from Retry-After), 7 transfer error.
     */
    void onDownloadComplete(Context context, String filename, boolean successful,
            int retryAfter, String newLocation, int errorCode);
}
