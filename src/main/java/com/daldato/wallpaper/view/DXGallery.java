/*
 * Gallery that turns each fling into one directional key press, so a fling moves the selection by
 * a single item instead of scrolling by its velocity.
 */
package com.daldato.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 定义Gallery
 * 
 */
public class DXGallery extends Gallery {

    public DXGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right maps to DPAD_LEFT; any other fling, including one with no
        // horizontal movement, maps to DPAD_RIGHT.
        int keyCode = isFlingForward(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        return true;
    }

}
