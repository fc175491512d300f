package com.daldato.wallpaper;

/**
 * Declares no constants, so no xml resource is reachable through it.
 */
public final class R$xml {
}
