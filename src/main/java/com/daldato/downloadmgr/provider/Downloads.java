/*
 * Names shared by DownloadProvider and DownloadManager: the table's columns, the provider status
 * codes and the download types. Status codes follow HTTP ranges, so 2xx means success and 4xx or
 * 5xx failure, and real HTTP error codes are stored in the same column.
 */
package com.daldato.downloadmgr.provider;

import android.net.Uri;

/**
 * Contract of the downloads provider: its uri, columns, status codes and types.
 */
public final class Downloads {

    public static final String AUTHORITY = "com.daldato.wallpaper.downloads";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    public static final String _ID = "_id";
    /** The url downloaded. */
    public static final String URI = "uri";
    public static final String TITLE = "title";
    public static final String MIMETYPE = "mimetype";
    /** Full path of the file on storage. */
    public static final String DATA = "_data";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String TOTAL_BYTES = "total_bytes";
    public static final String CURRENT_BYTES = "current_bytes";
    public static final String REFERER = "referer";
    public static final String START_TIME = "start_time";

    /**
     * Codes below 200 are neither success nor error, so pending, running and paused rows fall in
     * the manager's pending list.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    /**
     * A 4xx code, but isStatusError leaves it out so a cancel does not count as a failure.
     */
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    /** Files of any type but images. */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_IMAGE = 4;

    private Downloads() {
    }

    public static boolean isStatusSuccess(int status) {
        // The upper bound is exclusive: 200 and 299 pass, 300 does not.
        return status >= 200 && status < 300;
    }

    /** 4xx and 5xx, cancel aside. */
    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600 && status != STATUS_CANCELED;
    }
}
