// Stand-in for the update SDK's listener of an APK install request.
package com.daldato.appupdate;

/**
 * Outcome of {@link UpdateManager#installUpdate}: exactly one callback per request.
 */
public interface InstallListener {
    /** No downloaded APK for the latest version. */
    void onApkNotFound();

    /** The downloaded file is not an APK of this package. */
    void onInvalidApk();

    /** The downloaded APK is not newer than the installed version. */
    void onVersionTooOld();

    /** The system installer is being started. */
    void onInstallStarted();
}
