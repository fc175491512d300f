/*
 * Receives the single yes-or-no outcome of a preload run.
 */
package com.daldato.wallpaper.content;

public interface PreloadCallback {
    public void onResult(boolean success);
}
