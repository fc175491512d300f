package com.daldato.wallpaper;

/**
 * Declares no constants, so no color resource is reachable through it.
 */
public final class R$color {
}
