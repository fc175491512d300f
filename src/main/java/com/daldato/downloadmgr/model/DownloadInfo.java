/*
 * Mutable state of one download, shared by the caller, the manager's store, the worker thread and
 * the observers; the worker writes byte counts, file and status while others read them, with no
 * locking. Its STATUS_ values are separate from the provider codes in Downloads, and
 * DownloadManager.finish translates one into the other.
 */
package com.daldato.downloadmgr.model;

/**
 * One download task as the manager and its observers see it.
 */
public class DownloadInfo {

    /** Waiting to run. */
    public static final int STATUS_PENDING = 0;
    /** Ended by a network or server error. */
    public static final int STATUS_FAILED = 1;
    /** Ended with the whole file on storage. */
    public static final int STATUS_SUCCESS = 2;
    /** Transferring. */
    public static final int STATUS_RUNNING = 3;
    /** Ended by the user. */
    public static final int STATUS_CANCELLED = 5;
    /** Ended because the file could not be written. */
    public static final int STATUS_FILE_ERROR = 6;

    /** Row id in the downloads provider; -1 while there is none. */
    public long downloadId = -1;

    /** Key the task is found by; the url. */
    public String taskKey;

    public String url;

    public String referer;

    /** File name shown to the user. */
    public String fileName;

    /** Full path of the file on storage, null until known. */
    public String filePath;

    public String mimeType;

    /** Download type; 4 for images. */
    public int type;

    public String packageName;

    /** One of the STATUS_ values. */
    public int status = STATUS_PENDING;

    /**
     * Bytes on disk, including those kept from before a resume.
     */
    public long currentBytes;

    /** Total length, 0 while unknown. */
    public long totalBytes;

    /**
     * Raised by DownloadThread on each IOException; once it passes three the download fails.
     */
    public int retryCount;

    private long startTime;

    /**
     * Same effect as setDownloadId.
     */
    public void setId(long id) {
        downloadId = id;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long id) {
        downloadId = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    /**
     * 0 while the length is unknown, and equal to currentBytes after a successful transfer.
     */
    public long getTotalSize() {
        return totalBytes;
    }

    /** Copies every field of other into this task. */
    public void copyFrom(DownloadInfo other) {
        downloadId = other.downloadId;
        taskKey = other.taskKey;
        url = other.url;
        referer = other.referer;
        fileName = other.fileName;
        filePath = other.filePath;
        mimeType = other.mimeType;
        type = other.type;
        packageName = other.packageName;
        status = other.status;
        currentBytes = other.currentBytes;
        totalBytes = other.totalBytes;
        retryCount = other.retryCount;
        startTime = other.startTime;
    }
}
