/*
 * Settings read when an ImageCache is built; that class reads only memoryCacheEnabled and maxSize,
 * the byte limit of its memory cache.
 */
package com.daldato.wallpaper.image;

import android.graphics.Bitmap;

public class ImageCacheParams {

    /** 内存缓存最大值，以字节为单位 */
    public int maxSize = 5 * 1024 * 1024; // 5M

    public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;

    /** 压缩图片的质量 */
    public int compressQuality = 70;

    /** 是否应用内存缓存，默认是 */
    public boolean memoryCacheEnabled = true;

    /** 是否应用磁盘缓存，默认否 */
    public boolean diskCacheEnabled = false;

}
