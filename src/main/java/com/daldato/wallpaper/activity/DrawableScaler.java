/*
 * Fits drawables into a fixed pixel box, using the display metrics for density. Sources larger
 * than the box are drawn, aspect kept and centered, into a new bitmap of the box size. Smaller
 * ones are centered unscaled into such a bitmap, and the rest come back as they are. One canvas
 * and one bounds rect are reused across calls, so calls on a single instance must not overlap.
 */
package com.daldato.wallpaper.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

class DrawableScaler {
    private final Rect bounds = new Rect();
    private final Canvas canvas = new Canvas();
    private final DisplayMetrics metrics;
    private final int targetWidth;
    private final int targetHeight;

    public DrawableScaler(int width, int height, DisplayMetrics metrics) {
        // Clears dithering and sets bitmap filtering for every draw on the shared canvas, which
        // smooths the scaled result.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
        this.metrics = metrics;
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public Drawable scale(Drawable src) {
        int width = targetWidth;
        int height = targetHeight;
        Drawable dst = src;

        // A null source yields an empty placeholder of the box size, so callers never get null
        // back.
        if (null == src) {
            dst = new PlaceholderDrawable(width, height);
        } else {
            try {
                // A PaintDrawable is given the box size as its intrinsic size, so it matches the
                // box below and is returned unchanged.
                if (src instanceof PaintDrawable) {
                    PaintDrawable painter = (PaintDrawable) src;
                    painter.setIntrinsicWidth(width);
                    painter.setIntrinsicHeight(height);
                } else if (src instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDraw = (BitmapDrawable) src;
                    Bitmap bitmap = bitmapDraw.getBitmap();
                    // Gives a bitmap without density information the display density before its
                    // intrinsic size is read below.
                    if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                        bitmapDraw.setTargetDensity(metrics);
                    }
                }

                int srcWidth = src.getIntrinsicWidth();
                int srcHeight = src.getIntrinsicHeight();

                if (srcWidth > 0 && srcHeight > 0) {
                    // When either side exceeds the box, the longer side takes the box length and
                    // the other follows the ratio. For example, a 96x48 source in a 48x48 box has
                    // ratio 2.0, so it is drawn at 48x24 with a top offset of 12. A square source
                    // fills the whole box.
                    if (width < srcWidth || height < srcHeight) {
                        final float ratio = (float) srcWidth / srcHeight;

                        if (srcWidth > srcHeight) {
                            height = (int) (width / ratio);
                        } else if (srcHeight > srcWidth) {
                            width = (int) (height * ratio);
                        }

                        // Non-opaque sources need an alpha channel (ARGB_8888); opaque ones use
                        // the smaller RGB_565.
                        Bitmap.Config c = (src.getOpacity() != PixelFormat.OPAQUE) ?
                                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                        final Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, c);
                        final Canvas canvas = this.canvas;
                        canvas.setBitmap(b);
                        // The source's own bounds are saved and restored around the draw, so the
                        // drawable passed in keeps its layout.
                        bounds.set(src.getBounds());
                        int left = (targetWidth - width) / 2;
                        int top = (targetHeight - height) / 2;
                        src.setBounds(left, top, left + width, top + height);
                        src.draw(canvas);
                        src.setBounds(bounds);
                        src = dst = new BitmapDrawable(b);
                        ((BitmapDrawable) src).setTargetDensity(metrics);
                    } else if (srcWidth < width && srcHeight < height) {
                        Bitmap.Config c = Bitmap.Config.ARGB_8888;
                        final Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, c);
                        final Canvas canvas = this.canvas;
                        canvas.setBitmap(b);
                        bounds.set(src.getBounds());
                        // Width and height still equal the box size in this branch, so a 32x32
                        // icon in a 48x48 box is drawn at (8,8).
                        int left = (width - srcWidth) / 2;
                        int top = (height - srcHeight) / 2;
                        src.setBounds(left, top, left + srcWidth, top + srcHeight);
                        src.draw(canvas);
                        src.setBounds(bounds);
                        src = dst = new BitmapDrawable(b);
                        ((BitmapDrawable) src).setTargetDensity(metrics);
                    }
                }
            } catch (Throwable e) {
                dst = new PlaceholderDrawable(width, height);
            }
        }

        return dst;
    }
}
