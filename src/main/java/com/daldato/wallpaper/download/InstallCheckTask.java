/*
 * Queued by handleDownloadSuccess right after the installer is started, so reading the archive and
 * sending the stat event stay off the caller's thread.
 */
package com.daldato.wallpaper.download;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reports a finished APK download together with the package name read from the archive.
 */
class InstallCheckTask implements Runnable {
    final DownloadReceiver receiver;

    final String apkPath;

    final String url;

    final String referer;

    InstallCheckTask(DownloadReceiver r, String path, String url, String referer) {
        receiver = r;
        apkPath = path;
        this.url = url;
        this.referer = referer;
    }

    @Override
    public void run() {
        // Nothing is reported while the receiver has no context.
        if (receiver.context != null) {
            final PackageManager pm = receiver.context.getPackageManager();
            // Returns null when the file cannot be parsed as a package. The event is then sent
            // with a null package name, which leaves pkg out of the JSON.
            final PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
            String packageName = null;
            if (pi != null) {
                packageName = pi.packageName;
                // Falls back to the application info's package name when the top-level one is
                // missing.
                if (packageName == null) {
                    if (pi.applicationInfo != null) {
                        packageName = pi.applicationInfo.packageName;
                    }
                }
            }
            // report event.
            receiver.reportEvent("downloadSuccess", url, referer, packageName);
        }
    }

}
