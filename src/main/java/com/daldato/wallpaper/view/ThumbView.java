/*
 * Image view that draws a black rectangle over its clip bounds after the image: a darker filled
 * box when selected or pressed, and a faint outline otherwise.
 */
package com.daldato.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * thumb view
 *
 */
public class ThumbView extends BaseImageView {

    private Rect bounds;

    private Paint paint;

    public ThumbView(Context context) {
        super(context);
        initPaint();
    }

    public ThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bounds = canvas.getClipBounds();

        // With clip top 0, bottom 100 and 4 px padding on each side, the rectangle spans 3 to 95,
        // and its right edge moves in by 1.
        bounds.top += (getPaddingTop() - 1);
        bounds.bottom -= (getPaddingBottom() + 1);
        bounds.right -= 1;

        paint.setColor(Color.BLACK);

        // Alpha is set after setColor, which replaces alpha as well; the shared paint gets both
        // style and alpha on every draw.
        if (isSelected() || isPressed()) {
            paint.setAlpha(107);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setAlpha(23);
            paint.setStyle(Paint.Style.STROKE);
        }

        canvas.drawRect(bounds, paint);
    }
}
