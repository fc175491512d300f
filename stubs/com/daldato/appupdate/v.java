// Stand-in for the update SDK's (obfuscated) listener of an update download request.
package com.daldato.appupdate;

/**
 * Outcome of {@link ah#a(v)}; progress itself goes to the {@link DownloadListener}s.
 */
public interface v {
    /** The APK download has started. */
    void g();

    /** No newer version is known, so there is nothing to download. */
    void h();
}
