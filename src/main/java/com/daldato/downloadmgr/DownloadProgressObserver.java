/*
 * Gets pending and running updates, at most about once per 500 ms while bytes arrive.
 */
package com.daldato.downloadmgr;

import com.daldato.downloadmgr.model.DownloadInfo;

/**
 * Told, on the main thread, how far a running download has got.
 */
public interface DownloadProgressObserver {
    void onProgressChanged(DownloadInfo downloadInfo);
}
