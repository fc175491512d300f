/*
 * An invisible drawable that only reserves space. It reports a fixed width and height as both its
 * intrinsic and minimum size, draws nothing, ignores alpha and color filters, and declares itself
 * translucent so nothing behind it counts as covered.
 */
package com.daldato.wallpaper.activity;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class PlaceholderDrawable extends Drawable {
    private final int width;
    private final int height;

    PlaceholderDrawable(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
