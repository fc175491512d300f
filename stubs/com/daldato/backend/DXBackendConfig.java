// Stand-in for the maker's backend SDK configuration; there is no backend to configure.
package com.daldato.backend;

/**
 * Backend setup called once at app start.
 */
public class DXBackendConfig {
    public static void init() {
        // nothing to set up
    }
}
