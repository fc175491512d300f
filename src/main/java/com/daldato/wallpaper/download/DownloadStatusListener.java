/*
 * Reacts to download manager status changes for URLs tracked in progressByUrl. It tells the static
 * DownloadListener, clears or replaces the progress notification and, on success, sends the file
 * to install or only to reporting. On success with a file path, and on failure, it also drops the
 * URL from progressByUrl and permittedUrls, so a later request for the same URL can start again.
 */
package com.daldato.wallpaper.download;

import android.util.Log;

import com.daldato.downloadmgr.DownloadStatusObserver;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.wallpaper.config.AppConfig;

import java.io.File;

class DownloadStatusListener implements DownloadStatusObserver {
    final DownloadReceiver receiver;

    DownloadStatusListener(DownloadReceiver r) {
        receiver = r;
    }

    @Override
    public void onStatusChanged(DownloadInfo downloadInfo) {
        if (downloadInfo == null || !receiver.progressByUrl.containsKey(downloadInfo.url)) {
            return;
        }
        if (AppConfig.debugMode) {
            Log.e("Download", "URL:" + downloadInfo.url + " status: " + downloadInfo.status);
            Log.e("XXXDownload", "URL:" + downloadInfo.url + " currentLen: " + downloadInfo.currentBytes + " totalLen:" + downloadInfo.totalBytes + ",app.download_id=" + downloadInfo.downloadId);
        }
        // Called for every status change of a tracked URL, not only final ones, with success true
        // only for STATUS_SUCCESS; the dialog closes on any of them.
        if (DownloadReceiver.listener != null) {
            DownloadReceiver.listener.onDownloadFinished(downloadInfo.url, downloadInfo.status == DownloadInfo.STATUS_SUCCESS);
        }
        if (downloadInfo.status == DownloadInfo.STATUS_SUCCESS) {
            // The progress notification shares the download id, so cancelling by that id removes
            // it.
            receiver.ntfM.cancel((int) downloadInfo.downloadId);
            String filePath = downloadInfo.filePath;
            // The tracking entries are dropped only inside this branch, so a success without a
            // file path keeps the URL in both collections.
            if (filePath != null && receiver.context != null) {
                if (receiver.isApkDownload(downloadInfo.url)) {
                    // The hasPermission argument follows whether the original request carried
                    // has_permission.
                    if (receiver.permittedUrls.contains(downloadInfo.url)) {
                        receiver.handleDownloadSuccess(filePath, true, downloadInfo.url, downloadInfo.referer);
                    } else {
                        receiver.handleDownloadSuccess(filePath, false, downloadInfo.url, downloadInfo.referer);
                    }
                } else {
                    receiver.reportEvent("downloadSuccess", downloadInfo.url, downloadInfo.referer, "");
                }
                synchronized (receiver.progressByUrl) {
                    receiver.progressByUrl.remove(downloadInfo.url);
                }

                synchronized (receiver.permittedUrls) {
                    receiver.permittedUrls.remove(downloadInfo.url);
                }
            }
        } else if (downloadInfo.status == DownloadInfo.STATUS_FILE_ERROR || downloadInfo.status == DownloadInfo.STATUS_FAILED) {
            // The progress notification is removed and a notice is shown under the same id. It is
            // named after the file, or after the manager's file name when there is no path.
            receiver.ntfM.cancel((int) downloadInfo.downloadId);
            String fileName;
            if (downloadInfo.filePath != null) {
                File downloadFile = new File(downloadInfo.filePath);
                fileName = downloadFile.getName();
            } else {
                fileName = downloadInfo.fileName;
            }
            receiver.showCompletedNotification((int) downloadInfo.downloadId, fileName);

            synchronized (receiver.progressByUrl) {
                receiver.progressByUrl.remove(downloadInfo.url);
            }
            synchronized (receiver.permittedUrls) {
                receiver.permittedUrls.remove(downloadInfo.url);
            }
        } else if (downloadInfo.status == DownloadInfo.STATUS_CANCELLED) {
            // Cancelled downloads only lose their notification; their tracking entries stay.
            receiver.ntfM.cancel((int) downloadInfo.downloadId);
        }
    }
}
