package com.daldato.wallpaper.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.daldato.downloadmgr.DownloadItem;

import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously process the image.
 */
class BitmapWorkerTask extends AsyncTask {
    /**
     * A weak reference, so a pending task does not keep a discarded view alive.
     */
    private final WeakReference imageViewReference;
    final ImageWorker worker;
    Object data;

    public BitmapWorkerTask(ImageWorker worker, ImageView imageView) {
        this.worker = worker;
        imageViewReference = new WeakReference(imageView);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return processInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((Bitmap) result);
    }

    protected Bitmap processInBackground(Object... params) {
        // data is assigned here on the background thread, which is why cancelPotentialWork can
        // still see null for a task that has not started.
        data = params[0];
        final String dataString = ((DownloadItem) params[0]).path;
        Bitmap bitmap = null;

        // If this task has not been cancelled by ImageWorker.cancelPotentialWork()
        // and the current ImageView is still using this task, look up the cache first
        if (worker.imageCache != null && !isCancelled() && getAttachedImageView() != null
                && !worker.exitTasksEarly) {
            bitmap = worker.imageCache.getBitmapFromCache(dataString);
        }

        // 缓存中没有时生成新的Bitmap
        if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                && !worker.exitTasksEarly) {
            bitmap = worker.processBitmap(params[0]);
        }

        // If the bitmap was processed and the image cache is available, then
        // add the processed
        // bitmap to the cache for future use. Note we don't check if the
        // task was cancelled
        // here, if it was, and the thread is still running, we may as well
        // keep the result anyway.
        if (bitmap != null && worker.imageCache != null) {
            // Cancelled results are cached too, so a later request for the same path can hit the
            // cache.
            worker.imageCache.addBitmapToCache(dataString, bitmap);
        }

        return bitmap;
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    protected void deliverBitmap(Bitmap bitmap) {
        // Runs on the main thread. A cancelled or early-exit task discards its bitmap here even
        // though the bitmap may already be cached.
        if (isCancelled() || worker.exitTasksEarly) {
            bitmap = null;
        }

        final ImageView imageView = getAttachedImageView();
        if (bitmap != null && imageView != null) {
            worker.setImageBitmapFade(imageView, bitmap);
        }
    }

    /**
     * Returns the ImageView associated with this task as long as the ImageView's task still points
     * to this task as well. Returns null otherwise.
     */
    private ImageView getAttachedImageView() {
        // Returns the view only while its current drawable still references this task, so a view
        // rebound to a newer task ignores this result.
        final ImageView imageView = (ImageView) imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);

        if (this == bitmapWorkerTask) {
            return imageView;
        }

        return null;
    }
}
