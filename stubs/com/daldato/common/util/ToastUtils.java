// Stand-in for the maker's common toast utility.
package com.daldato.common.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread whichever thread calls.
 */
public class ToastUtils {

    public static void show(final Context context, final int resId, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, resId, duration).show();
        } else {
            ThreadPool.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, duration).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }
}
