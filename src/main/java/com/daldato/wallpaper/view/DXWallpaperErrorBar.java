/*
 * Bar that turns a click on the view with the id checked in onClick into a reload of the
 * WebViewFragment given to setListener; other views' clicks do nothing.
 */
package com.daldato.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DXWallpaperErrorBar extends RelativeLayout implements View.OnClickListener {

    private WebViewFragment listener;

    public DXWallpaperErrorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DXWallpaperErrorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置listener
     * @param listener
     */
    public void setListener(WebViewFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131361809:
                // setListener must have been called before such a click, because listener is not
                // checked for null.
                listener.reload();
                break;
            
        }
    }

}
