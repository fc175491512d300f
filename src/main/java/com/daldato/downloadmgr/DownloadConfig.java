package com.daldato.downloadmgr;

/**
 * Download settings.
 */
public class DownloadConfig {

    /** The download folder under external storage, with leading and trailing slash. */
    public static String downloadDir = "/dxcontent/";
}
