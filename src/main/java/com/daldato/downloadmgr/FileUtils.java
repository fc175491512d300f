/*
 * Removes files by path for cancelled downloads; a null path returns false, and a missing file
 * counts as already deleted.
 */
package com.daldato.downloadmgr;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
