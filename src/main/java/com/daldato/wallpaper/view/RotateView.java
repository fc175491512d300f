/*
 * Draws a drawable at its intrinsic size and, while spinning, rotates it about the view's center
 * by an angle that grows with the time since spinning started. Each spinning onDraw calls
 * invalidate, so frames keep coming until stopSpin runs. startRotate sets speed and direction.
 * Hiding the view stops the spin, and showing it again restarts it from angle 0 with the stored
 * speed and direction. A drawable must be set before measuring or drawing, since both read it.
 */
package com.daldato.wallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 定制RotateView
 * 
 *
 */
public class RotateView extends View {

    private Drawable drawable;
    private boolean forward;
    private boolean spinning;
    private float speed;
    /**
     * Reset by startRotate and resumeSpin; the elapsed time that drives the angle is measured from
     * here.
     */
    private long startTime;

    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置Drawable
     * @param aDrawable
     */
    public void setRotateDrawable(Drawable aDrawable) {
        this.drawable = aDrawable;
    }

    /**
     * start spin
     * @param speed
     * @param forward
     */
    public void startRotate(float speed, boolean forward) {
        this.speed = speed;
        this.forward = forward;
        this.spinning = true;
        this.startTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * 重置spin
     */
    private void resumeSpin() {
        this.spinning = true;
        this.startTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * 停止spin
     */
    private void stopSpin() {
        spinning = false;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        // Returning on unchanged visibility stops a repeated call from resetting startTime and
        // snapping the angle back to 0.
        if (getVisibility() == visibility) {
            return;
        }

        super.setVisibility(visibility);

        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopSpin();
        } else {
            resumeSpin();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spinning) {
            canvas.save();
            // The angle in degrees is the elapsed milliseconds, cast to int, times speed: speed
            // 0.36 after 500 ms gives 180. The backward direction uses 360 - deg, so 90 becomes
            // 270.
            final float deg = (int) (System.currentTimeMillis() - startTime) * speed;
            final float startDeg = forward ? deg : 360 - deg;
            // Translating to the center, rotating and translating back makes the rotation pivot on
            // the view's center.
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.rotate(startDeg);
            canvas.translate(-getWidth() / 2, -getHeight() / 2);
        }

        drawable.setBounds(0,
                0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        if (spinning) {
            canvas.restore();
            // Asking for the next frame while spinning keeps the rotation animating.
            invalidate();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * measure width
     * @param measureSpec 测量规格
     * @return width
     */
    private int measureWidth(int measureSpec) {
        // AT_MOST caps the intrinsic size at the spec, EXACTLY takes the spec, and UNSPECIFIED
        // keeps the intrinsic size; an intrinsic width of 48 under AT_MOST 30 gives 30.
        // measureHeight applies the same rule to the height.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = drawable.getIntrinsicWidth();

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, result);
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;

            default:
        }
        return result;
    }

    /**
     * measure height
     * @param measureSpec
     * @return height
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = drawable.getIntrinsicHeight();

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, result);
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;

            default:
        }
        return result;
    }

}
