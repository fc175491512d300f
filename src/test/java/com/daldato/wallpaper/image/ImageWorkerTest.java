/*
 * Builds a BaseImageView whose drawable is an AsyncDrawable holding a BitmapWorkerTask, then
 * checks ImageWorker.cancelPotentialWork against the view's current item.
 */
package com.daldato.wallpaper.image;

import static org.junit.Assert.*;

import android.content.Context;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.wallpaper.view.BaseImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The grid's thumbnail loads: a view asked again for the image it is loading keeps that load. */
@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {
    static DownloadItem item(String path) {
        DownloadItem item = new DownloadItem();
        item.path = path;
        return item;
    }

    @Test
    public void runningLoadOfTheSameImageStaysAndOneOfAnotherIsCancelled() {
        Context ctx = RuntimeEnvironment.getApplication();
        BaseImageView view = new BaseImageView(ctx);
        view.item = item("/a.jpg");
        BitmapWorkerTask task = new BitmapWorkerTask(new ThumbnailFetcher(ctx), view);
        view.setImageDrawable(new AsyncDrawable(ctx.getResources(), null, task));
        // Runs the task's work for /a.jpg on this thread, giving it the path that
        // cancelPotentialWork compares with view.item.
        task.processInBackground(item("/a.jpg"));

        // The paths match, so false is returned and the task keeps running.
        assertFalse(ImageWorker.cancelPotentialWork(view));
        assertFalse(task.isCancelled());
        view.item = item("/b.jpg");
        // The view now wants /b.jpg, so the call returns true and cancels the task.
        assertTrue(ImageWorker.cancelPotentialWork(view));
        assertTrue(task.isCancelled());
    }
}
