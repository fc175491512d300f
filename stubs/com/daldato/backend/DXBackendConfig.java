// Stand-in for the maker's backend SDK configuration; there is no backend to configure.
package com.daldato.backend;

/**
 * Backend setup called once at app start.
 */
public class DXBackendConfig {
    private static boolean sInited;

    public static synchronized void init() {
        sInited = true;
    }

    public static synchronized boolean isInited() {
        return sInited;
    }
}
