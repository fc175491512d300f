// Stand-in for the maker's page preloader: fetches a URL over HTTP into the app's cache dir.
package com.daldato.common.loader;

import android.content.Context;

import com.daldato.common.util.ThreadPool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Loads one page on a background thread and stores it as cache/preload/&lt;hash&gt;.
 */
public class PreloadDownloader {
    private static final int TIMEOUT = 30000;

    private final Context context;
    private DownloadListener listener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection conn;

    public PreloadDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** Starts the fetch in the background. */
    public void start(final String url) {
        cancelled = false;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                load(url);
            }
        });
    }

    /** Stops the fetch; no callback follows. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    /** The file a page is stored in. */
    private File getCacheFile(String url) {
        return new File(new File(context.getCacheDir(), "preload"), Integer.toHexString(url.hashCode()));
    }

    private void load(String url) {
        File file = getCacheFile(url);
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            long total = conn.getContentLength();
            file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    return;
                }
                out.write(buf, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent > last && percent < 100 && listener != null) {
                    last = percent;
                    listener.onProgress(url, percent);
                }
            }
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
            if (!cancelled && listener != null) {
                listener.onProgress(url, 100);
                listener.onFinish(url);
            }
        } catch (SocketTimeoutException e) {
            if (!cancelled && listener != null) {
                listener.onTimeout(url);
            }
        } catch (IOException e) {
            if (!cancelled && listener != null) {
                listener.onError(url);
            }
        } finally {
            close(in);
            close(out);
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
