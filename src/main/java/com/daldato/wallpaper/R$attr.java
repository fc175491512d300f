package com.daldato.wallpaper;

/**
 * Declares no constants, so no attribute is reachable through it.
 */
public final class R$attr {
}
