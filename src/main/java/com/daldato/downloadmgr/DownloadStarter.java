/*
 * Starts or restarts one download task once external storage is mounted and passes the check on
 * the task's start time and total size. Under the manager's lock it resolves the download id,
 * skips active downloads, retries failed ones, and otherwise starts a fresh copy while saving and
 * announcing the original.
 */
package com.daldato.downloadmgr;

import android.widget.Toast;

import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.downloadmgr.provider.Downloads;
import com.daldato.downloadmgr.util.StorageUtils;

class DownloadStarter implements Runnable {

    final DownloadManager manager;

    final DownloadInfo task;

    DownloadStarter(DownloadManager manager, DownloadInfo task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        if (StorageUtils.isStorageMounted(true) && StorageUtils.checkStorage(task.getStartTime(), task.getTotalSize())) {
            synchronized (manager.lock) {
                long downloadId = task.getDownloadId();
                if (downloadId == -1) {
                    // An id of -1 means none is cached yet; the id found by task key is stored
                    // back on the task so later runs skip the lookup.
                    downloadId = manager.findDownloadId(task.taskKey);

                    task.setDownloadId(downloadId);
                }
                int status = manager.getStatus(downloadId);
                // A running or pending download returns with nothing changed.
                if (status == Downloads.STATUS_RUNNING || status == Downloads.STATUS_PENDING) {
                    return;
                }
                // A -1 id counts as new here, so a task with no record falls through to a fresh
                // start.
                if (downloadId != -1 && Downloads.isStatusError(manager.getStatus(downloadId))) {
                    manager.retryDownload(task);
                } else {
                    // Start from a fresh copy of the task
                    DownloadInfo info = new DownloadInfo();
                    manager.store.remove(task.getDownloadId());
                    task.retryCount = 0;
                    // Set before copyFrom so the fresh copy carries the same start time; an
                    // existing nonzero time is kept.
                    if (task.getStartTime() == 0) {
                        task.setStartTime(System.currentTimeMillis());
                    }
                    info.copyFrom(task);
                    manager.startDownload(info, info);
                    manager.saveTask(task);
                    manager.notifyChanged(task);
                }
            }
        } else {
            Toast.makeText(ContextHolder.get(), "no sdcard found", Toast.LENGTH_SHORT).show();
        }
    }
}
