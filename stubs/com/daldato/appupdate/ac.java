// Stand-in for the update SDK's (obfuscated) listener of an APK install request.
package com.daldato.appupdate;

/**
 * Outcome of {@link ah#a(ac)}: exactly one callback per request.
 */
public interface ac {
    /** No downloaded APK for the latest version. */
    void c();

    /** The downloaded file is not an APK of this package. */
    void d();

    /** The downloaded APK is not newer than the installed version. */
    void e();

    /** The system installer is being started. */
    void f();
}
