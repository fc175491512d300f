package com.daldato.wallpaper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.view.BaseImageView;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView. It handles things like using a memory cache, running the work in a background
 * thread and setting a placeholder image.
 */
public abstract class ImageWorker {

    /**
     * Never changed inside this class, so delivered results always fade in.
     */
    private boolean fadeIn = true;
    boolean exitTasksEarly = false;
    /**
     * Stays null until setLoadingImage is called; until then the placeholder draws nothing.
     */
    private Bitmap loadingBitmap;

    protected Context context;

    ImageCache imageCache;

    /**
     * Load the image of the view's DownloadItem into the ImageView (override
     * {link {@link ImageWorker#processBitmap(Object)} to define the processing logic). A memory
     * cache will be used if an {link ImageCache} has been set using
     * {link ImageWorker#setImageCache(ImageCache)}. If the image is found in the memory cache, it
     * is set immediately, otherwise an {link AsyncTask} will be created to asynchronously load the
     * bitmap.
     * 
     * @param imageView The ImageView to bind the loaded image to.
     */
    public void loadImage(BaseImageView imageView) {
        // The cache key is item.path, so the view must already carry a non-null item.
        Bitmap bitmap = null;
        final DownloadItem item = imageView.item;

        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromCache(item.path);
        }

        // A cache hit is set synchronously on the calling thread, with no fade.
        if (bitmap != null) {
            // 直接加载内存缓存
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(imageView)) {
            // 异步加载

            final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            // The placeholder carries the task so that later calls on the same view can find and
            // cancel it. It must be on the view before execute, because the task only works while
            // the view's drawable points back to it.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
                    loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(item);
        }
    }

    /**
     * Same as loadImage, but a new load starts only when flag is 0. cancelPotentialWork is still
     * evaluated first, so a task for another path is cancelled even when flag is non-zero.
     */
    public void loadImageWithFlag(BaseImageView imageView, int flag) {
        Bitmap bitmap = null;
        final DownloadItem item = imageView.item;

        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromCache(item.path);
        }

        if (bitmap != null) {
            // 直接加载内存缓存
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(imageView) && flag == 0) {
            // 异步加载

            final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
                    loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(item);
        }
    }

    /**
     * Set placeholder bitmap that shows when the the background thread is running.
     * 
     * @param resId
     */
    public void setLoadingImage(int resId) {
        // Decoded with the usual resource density scaling, unlike decodeResourceNoScale.
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** 设置图片缓存 */
    public void setImageCache(ImageCache imageCache) {
        // Passing null disables caching, so every load goes through processBitmap.
        this.imageCache = imageCache;
    }

    /**
     * Subclasses should override this to define any processing work that must happen to produce the
     * final bitmap. This will be executed in a background thread and be long running.
     * 
     * @param data The data to identify which image to process
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Cancels any pending work attached to the provided ImageView.
     * 
     * @param imageView
     */
    public static void cancelWork(ImageView imageView) {
        // Cancels whatever task the view holds, whatever it is loading. cancel(true) allows the
        // background thread to be interrupted.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
            if (AppConfig.debugMode) {
                final Object bitmapData = bitmapWorkerTask.data;
                Log.d("ImageWorker", "cancelWork - cancelled work for " + bitmapData);
            }
        }
    }

    /**
     * Returns true if the current work has been canceled or if there was no work in
     * progress on this image view. Returns false if the work in progress deals with the same
     * path. The work is not stopped in that case.
     */
    public static boolean cancelPotentialWork(BaseImageView imageView) {
        // A task's data stays null until its background step starts, so a task that is queued but
        // not yet running is always cancelled here.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !((DownloadItem) bitmapData).path.equals(imageView.item.path)) {
                bitmapWorkerTask.cancel(true);
                if (AppConfig.debugMode) {
                    Log.d("ImageWorker",
                            "cancelPotentialWork - cancelled work for " + imageView.item.path);
                }
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView. null
     *         if there is no such task.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Returns null for a null view, for any drawable that is not an AsyncDrawable, or once the
        // task has been garbage-collected.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    protected ImageWorker(Context context) {
        this.context = context;
    }

    /**
     * Called when the processing is complete and the final bitmap should be set on the ImageView.
     * 
     * @param imageView
     * @param bitmap
     */
    void setImageBitmapFade(ImageView imageView, Bitmap bitmap) {
        // Replacing the drawable also removes the AsyncDrawable, so the view no longer reports a
        // task. The fade lasts 200 ms.
        if (fadeIn) {
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(context.getResources(), bitmap)
            });

            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

}
