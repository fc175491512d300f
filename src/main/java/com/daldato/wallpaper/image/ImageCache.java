package com.daldato.wallpaper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.daldato.wallpaper.config.AppConfig;

/**
 * This class holds our bitmap memory cache.
 */
public class ImageCache {

    /**
     * Default format for the cache; ImageCacheParams takes it as its own default.
     */
    static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private LruCache memoryCache;

    /**
     * Create a new ImageCache object using the specified parameters.
     *
     * @param context The context to use
     * @param params The ImageCacheParams to use
     */
    public ImageCache(Context context, ImageCacheParams params) {
        init(context, params);
    }

    /**
     * When memoryCacheEnabled is false, memoryCache stays null, so every method below does nothing
     * or returns null.
     */
    private void init(Context context, ImageCacheParams params) {
        // Set up memory cache
        if (params.memoryCacheEnabled) {
            memoryCache = new BitmapLruCache(this, params.maxSize);
        }
    }

    /**
     * Adds a bitmap to the memory cache.
     *
     * @param data Unique identifier for the bitmap to store
     * @param value The bitmap to store
     */
    public void addBitmapToCache(String data, Bitmap value) {
        // A null key or bitmap is dropped silently.
        if (data == null || value == null) {
            return;
        }

        // Add to memory cache
        if (memoryCache != null) {
            // Stores the bitmap only when the lookup for this key returns null.
            if (memoryCache.get(data) == null) {
                memoryCache.put(data, value);
            }
        }
    }

    /**
     * Get from memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromCache(String data) {
        // Returns null both on a miss and when the memory cache is disabled.
        if (memoryCache != null) {
            final Bitmap memBitmap = (Bitmap) memoryCache.get(data);
            if (memBitmap != null) {
                if (AppConfig.debugMode) {
                    Log.d("ImageCache", "Memory cache hit");
                }
                return memBitmap;
            }
        }

        return null;
    }

    /**
     * Clears the memory cache associated with this ImageCache object.
     */
    public void clearCache() {
        if (memoryCache != null) {
            // Does nothing when the memory cache is disabled.
            memoryCache.evictAll();
        }
    }

}
