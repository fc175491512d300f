package com.daldato.downloadmgr.util;

import android.os.Environment;

/**
 * External storage checks made before a download starts.
 */
public class StorageUtils {

    /** Free space kept in reserve beyond a download's own size. */
    private static final long MIN_FREE_BYTES = 1024 * 1024;

    /** True when external storage is mounted, and writable if writable is asked for. */
    public static boolean isStorageMounted(boolean writable) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * True when there is room for the download: a task never started (startTime 0) needs its
     * total size (0 when unknown) plus a reserve; a started one already holds its bytes.
     */
    public static boolean checkStorage(long startTime, long totalSize) {
        long needed = (startTime == 0 ? Math.max(totalSize, 0) : 0) + MIN_FREE_BYTES;
        return Environment.getExternalStorageDirectory().getUsableSpace() >= needed;
    }
}
