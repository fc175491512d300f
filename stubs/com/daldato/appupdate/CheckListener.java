// Stand-in for the update SDK's listener of an update check.
package com.daldato.appupdate;

import java.util.Map;

/**
 * Result of {@link UpdateManager#checkUpdate}: exactly one callback per check, from a worker thread.
 */
public interface CheckListener {
    /** The descriptor could not be fetched or read. */
    void onCheckFailed();

    /** A newer version is out; the map holds "update-file-size" (bytes, as text). */
    void onNewVersion(int newVersionCode, String newVersionName, String description, int priority,
            Map updateStatus);

    /** The installed version is the latest. */
    void onLatestVersion();
}
