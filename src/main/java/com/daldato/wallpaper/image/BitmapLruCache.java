package com.daldato.wallpaper.image;

import android.graphics.Bitmap;

/**
 * The capacity handed to super is params.maxSize, which is counted in bytes.
 */
class BitmapLruCache extends android.support.v4.util.LruCache {

    final ImageCache owner;

    BitmapLruCache(ImageCache owner, int size) {
        super(size);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Each entry weighs its bitmap's byte count, which matches the byte-based capacity.
        int byteCount = sizeOfBitmap((String) key, (Bitmap) value);
        return byteCount;
    }

    /** 计算bitmap的大小, 以字节为单位 */
    protected int sizeOfBitmap(String key, Bitmap value) {
        int byteCount = AppUtils.getBitmapByteCount(value);
        return byteCount;
    }

}
