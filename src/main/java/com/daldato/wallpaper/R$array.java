package com.daldato.wallpaper;

/**
 * Declares no constants, so no array resource is reachable through it.
 */
public final class R$array {
}
