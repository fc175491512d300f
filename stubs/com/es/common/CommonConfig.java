// Stand-in for the ad SDK's common configuration.
package com.es.common;

/**
 * Ad SDK settings.
 */
public class CommonConfig {
    /** Debug mode of the ad SDK. */
    public static boolean debug = false;
}
