/*
 * Starts or restarts one download on the pool, after checking that the URL is not already running
 * or pending and not already claimed by this receiver. The claim in progressByUrl is what lets the
 * observers act on the download afterwards.
 */
package com.daldato.wallpaper.download;

import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.model.DownloadInfo;

class StartDownloadTask implements Runnable {
    final DownloadReceiver receiver;

    final String url;

    StartDownloadTask(DownloadReceiver r, String url) {
        receiver = r;
        this.url = url;
    }

    @Override
    public void run() {
        final int status = receiver.getStatusByUrl(url);
        // Code 1 means running or pending, so the request is dropped without being tracked.
        if (status == 1) {
            return;
        }
        synchronized (receiver.progressByUrl) {
            // The check and the insert happen under one lock, so two tasks for the same URL cannot
            // both pass. The 0f entry is also the starting value for unknown-size progress.
            if (!receiver.progressByUrl.containsKey(url)) {
                receiver.progressByUrl.put(url, 0f);
            } else {
                return;
            }
        }
        long id = DownloadManager.getInstance().getDownloadId(url);
        // A known id is restarted with an empty file name; only a new download is reported as
        // startDownload.
        if (id != -1) {
            receiver.updateDownloadFile(url, "");
        } else {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.fileName = "";
            downloadInfo.url = url;
            DownloadManager.getInstance().addDownload(downloadInfo);
            receiver.reportEvent("startDownload", url, "", downloadInfo.packageName);
        }
    }
}
