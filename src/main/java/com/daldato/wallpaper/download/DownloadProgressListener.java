/*
 * Turns download manager progress reports into notification and dialog progress for downloads the
 * receiver tracks in progressByUrl. It takes a percentage from the byte counts, or advances a
 * stored pseudo-percentage when the total size is unknown. It then updates the ongoing
 * notification and the static DownloadListener.
 */
package com.daldato.wallpaper.download;

import android.util.Log;

import com.daldato.downloadmgr.DownloadProgressObserver;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.wallpaper.config.AppConfig;

import java.io.File;

class DownloadProgressListener implements DownloadProgressObserver {
    final DownloadReceiver receiver;

    DownloadProgressListener(DownloadReceiver r) {
        receiver = r;
    }

    @Override
    public void onProgressChanged(DownloadInfo downloadInfo) {
        // URLs absent from progressByUrl were not started through this receiver and are ignored.
        if (downloadInfo == null || !receiver.progressByUrl.containsKey(downloadInfo.url)) {
            return;
        }
        if (AppConfig.debugMode) {
            Log.e("Download", "URL:" + downloadInfo.url + " currentLen: " + downloadInfo.currentBytes + " totalLen:" + downloadInfo.totalBytes + ",app.download_id=" + downloadInfo.downloadId);
        }
        String fileName;
        if (downloadInfo.filePath != null) {
            File downloadFile = new File(downloadInfo.filePath);
            fileName = downloadFile.getName();
        } else {
            fileName = downloadInfo.fileName;
        }
        float percent;
        if(downloadInfo.totalBytes != 0) {
            // Example: 512 of 2048 bytes gives 512*100/2048 = 25; multiplying before dividing
            // keeps small fractions from truncating to zero first.
            percent = (float) (downloadInfo.currentBytes * 100 / (downloadInfo.totalBytes));
            receiver.showProgressNotification((int) downloadInfo.downloadId, downloadInfo.url, (int)percent, fileName);

        } else {
            // We need increase the progress percent if can not get the size of the file.
            synchronized (receiver.progressByUrl) {
                // The stored value starts at 0 from StartDownloadTask and grows by 0.2 per report.
                // Once it reaches about 90 it is no longer stored, so every later unknown-size
                // report computes just above 90 and shows 80.
                percent = (Float) receiver.progressByUrl.get(downloadInfo.url);
                percent += 0.2f;
                if(percent > 90) {
                    // past 90%, show 80% without storing it.
                    percent = 80;
                } else {
                    receiver.progressByUrl.put(downloadInfo.url, percent);
                }
            }
            receiver.showProgressNotification((int) downloadInfo.downloadId, downloadInfo.url, (int) percent, fileName);
        }
        // The same truncated percentage goes to the notification and to the dialog listener.
        if (DownloadReceiver.listener != null) {
            DownloadReceiver.listener.onProgress(downloadInfo.url, (int) percent);
        }
    }
}
