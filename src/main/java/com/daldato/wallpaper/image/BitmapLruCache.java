/*
 * An LruCache weighted in bytes: each entry counts its bitmap's row bytes times height, so
 * ImageCache's limit, 5 MB by default, bounds the total bitmap bytes held.
 */
package com.daldato.wallpaper.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {

    final ImageCache owner;

    BitmapLruCache(ImageCache owner, int size) {
        super(size);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfBitmap((String) key, (Bitmap) value);
    }

    /** 计算bitmap的大小, 以字节为单位 */
    protected int sizeOfBitmap(String key, Bitmap value) {
        return AppUtils.getBitmapByteCount(value);
    }

}
