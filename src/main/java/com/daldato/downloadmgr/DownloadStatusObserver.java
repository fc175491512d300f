/*
 * Receives tasks whose status is success, failed, cancelled or file error.
 */
package com.daldato.downloadmgr;

import com.daldato.downloadmgr.model.DownloadInfo;

/**
 * Told, on the main thread, when a download ends (success, failure or cancel).
 */
public interface DownloadStatusObserver {
    void onStatusChanged(DownloadInfo downloadInfo);
}
