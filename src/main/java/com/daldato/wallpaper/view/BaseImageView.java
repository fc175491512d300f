package com.daldato.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldato.downloadmgr.DownloadItem;

/**
 * ImageView that carries the download item whose image it shows.
 */
public class BaseImageView extends ImageView {

    public DownloadItem item;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
