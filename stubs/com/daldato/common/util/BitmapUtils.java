// Stand-in for the maker's common bitmap and sharing utility.
package com.daldato.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Bitmap scaling, image sharing and the network check.
 */
public class BitmapUtils {

    /** Opens a chooser that sends the image with the text; callable from any thread. */
    public static void share(final Activity activity, Uri image, String title, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, image);
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(send, title);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(chooser);
            }
        });
    }

    /** A new bitmap of exactly width x height with the source stretched over it. */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, Bitmap.Config config) {
        Bitmap dst = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height, Bitmap.Config config) {
        return createScaledBitmap(src, width, height, config);
    }

    /** Whether the active network is connected (context from {@link NetworkUtil#init}). */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = NetworkUtil.getActiveNetwork(NetworkUtil.getContext());
        return info != null && info.isConnected();
    }
}
