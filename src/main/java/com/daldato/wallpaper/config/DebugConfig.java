package com.daldato.wallpaper.config;

/**
 * Build-time debug switch read by the update code.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;
}
