// Stand-in for the update SDK's named install listener (the same callbacks as ac).
package com.daldato.appupdate;

/**
 * Listener of {@link UpdateManager#installUpdate}.
 */
public interface InstallListener extends ac {
}
