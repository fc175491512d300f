/*
 * Replaces the shared folder setting; only files created after the call use it.
 */
package com.daldato.downloadmgr;

/**
 * Sets the download folder kept in {@link DownloadConfig#downloadDir}.
 */
public class DownloadDir {

    public static void setPath(String path) {
        DownloadConfig.downloadDir = path;
    }
}
