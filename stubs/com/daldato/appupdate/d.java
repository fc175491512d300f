// Stand-in for the update SDK's (obfuscated) listener of an update check.
package com.daldato.appupdate;

import java.util.Map;

/**
 * Result of {@link ah#a(d)}: exactly one callback per check, from a worker thread.
 */
public interface d {
    /** The descriptor could not be fetched or read. */
    void a();

    /** A newer version is out; the map holds "update-file-size" (bytes, as text). */
    void a(int newVersionCode, String newVersionName, String description, int priority,
            Map updateStatus);

    /** The installed version is the latest. */
    void b();
}
