/*
 * Runs on a DownloadManager worker: run repeats transfer until it returns a provider status,
 * retrying IOExceptions with waits of one, two, then three seconds, and hands the result to finish
 * unless the task was cancelled. transfer resumes an existing file with a Range request, names a
 * new file through createFile, streams into it and reports progress. task supplies the url and
 * referer; state is the shared object in the manager's store, whose status is the cancel signal
 * and whose other fields are written back to the provider.
 */
package com.daldato.downloadmgr;

import android.net.Uri;
import android.os.Environment;

import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.downloadmgr.provider.Downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transfers one download over HTTP into &lt;external storage&gt;&lt;download dir&gt;images/ (images)
 * or files/ (other files), resuming its file after a network error.
 */
class DownloadThread implements Runnable {

    /**
     * Counts across calls because retryCount lives on state: starting from 0, the fourth
     * IOException ends the download.
     */
    private static final int MAX_RETRIES = 3;

    /** Least time between two progress reports. */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * Takes the value after filename=, without quotes, up to a quote or semicolon: for attachment;
     * filename="a b.jpg" it gives a b.jpg.
     */
    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

    final DownloadManager manager;

    final DownloadInfo task;

    final DownloadInfo state;

    DownloadThread(DownloadManager manager, DownloadInfo task, DownloadInfo state) {
        this.manager = manager;
        this.task = task;
        this.state = state;
    }

    @Override
    public void run() {
        int result;
        while (true) {
            try {
                result = transfer();
                break;
            } catch (IOException e) {
                // A cancel seen during an error ends the loop at once, without a retry.
                if (state.status == DownloadInfo.STATUS_CANCELLED || ++state.retryCount > MAX_RETRIES) {
                    result = Downloads.STATUS_HTTP_DATA_ERROR;
                    break;
                }
                try {
                    // Waits grow linearly: 1000 ms after the first failure, 2000 after the second,
                    // 3000 after the third.
                    Thread.sleep(1000L * state.retryCount);
                } catch (InterruptedException ie) {
                    // An interrupt during the wait ends the download as a data error instead of
                    // retrying.
                    result = Downloads.STATUS_HTTP_DATA_ERROR;
                    break;
                }
            }
        }
        // The two-argument remove drops the entry only if it still maps to this state, so a newer
        // task stored under the same id stays.
        manager.store.remove(state.getDownloadId(), state);
        // A cancelled task never reaches finish, so no result is written over the canceled row,
        // and its partial file is deleted.
        if (state.status == DownloadInfo.STATUS_CANCELLED) {
            FileUtils.deleteFile(state.filePath);
        } else {
            manager.finish(state, result);
        }
    }

    /** One attempt; returns the provider status it ends with. */
    private int transfer() throws IOException {
        // Checked before each attempt, so a cancel during a retry wait stops without reconnecting.
        if (state.status == DownloadInfo.STATUS_CANCELLED) {
            return Downloads.STATUS_CANCELED;
        }
        // Marks the row running; the provider update skips a row already canceled.
        manager.saveProgress(state, Downloads.STATUS_RUNNING);
        HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (task.referer != null) {
                conn.setRequestProperty("Referer", task.referer);
            }
            // filePath is set only once createFile has run or a row was loaded with one, so a
            // first attempt starts with no file and no Range.
            File file = state.filePath == null ? null : new File(state.filePath);
            // The resume point is the file's length: 40000 bytes on disk sends Range:
            // bytes=40000-.
            long start = file != null && file.exists() ? file.length() : 0;
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // Non-2xx answers end the task without an IOException and so are never retried:
                // 4xx and 5xx pass through as the status, any other code becomes
                // STATUS_UNHANDLED_HTTP_CODE.
                return code >= 400 && code < 600 ? code : Downloads.STATUS_UNHANDLED_HTTP_CODE;
            }
            // Appends only on a 206; a server that ignores Range answers 200 with the whole file,
            // which then overwrites from byte 0.
            boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                start = 0;
                // An existing path is reused, so a retried file keeps its name; createFile runs
                // only while there is none.
                if (file == null) {
                    file = createFile(conn);
                }
            }
            long length = conn.getContentLengthLong();
            // The total counts the bytes already on disk: resuming at 40000 with a Content-Length
            // of 60000 gives 100000, while an unknown length gives 0.
            state.totalBytes = length < 0 ? 0 : start + length;
            state.currentBytes = start;
            manager.saveProgress(state, Downloads.STATUS_RUNNING);
            OutputStream out;
            try {
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file, append);
            } catch (IOException e) {
                // Only opening the file maps to STATUS_FILE_ERROR; a write error later in the loop
                // is an IOException and is retried like a network error.
                return Downloads.STATUS_FILE_ERROR;
            }
            InputStream in = conn.getInputStream();
            try {
                // The first report tells observers the size before any data arrives.
                manager.notifyChanged(state);
                long lastReport = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    // Checked after each read, so a cancel takes effect within one buffer or one
                    // read timeout.
                    if (state.status == DownloadInfo.STATUS_CANCELLED) {
                        return Downloads.STATUS_CANCELED;
                    }
                    out.write(buffer, 0, n);
                    state.currentBytes += n;
                    long now = System.currentTimeMillis();
                    // Throttles to one provider write and one post per 500 ms, whatever the read
                    // rate.
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        manager.saveProgress(state, Downloads.STATUS_RUNNING);
                        manager.notifyChanged(state);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // With a known length, a stream that ends short throws, so run retries and the next
            // attempt resumes from the file's new length; with an unknown length (0) any end
            // counts as complete.
            if (state.totalBytes > state.currentBytes) {
                throw new IOException("connection closed early");
            }
            // Sets the stored total to the bytes received, which also fills it in when the length
            // was unknown.
            state.totalBytes = state.currentBytes;
            return Downloads.STATUS_SUCCESS;
        } finally {
            conn.disconnect();
        }
    }

    /** Names the new file after the response (or url) and records its name, mime type and type. */
    private File createFile(HttpURLConnection conn) {
        String mime = conn.getContentType();
        if (mime != null) {
            // Keeps only the type part of the header, lower-cased: image/JPEG; q=1 becomes
            // image/jpeg.
            mime = mime.split(";")[0].trim().toLowerCase();
        }
        String name = null;
        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null) {
            Matcher m = DISPOSITION_NAME.matcher(disposition);
            if (m.find()) {
                name = m.group(1);
            }
        }
        if (name == null) {
            name = Uri.parse(task.url).getLastPathSegment();
        }
        // getName drops any directory parts of a header or url name, so a/b.png becomes b.png and
        // the file is created directly in dir.
        name = name == null ? "" : new File(name).getName();
        if (name.length() == 0) {
            name = "download";
        }
        // A name without a dot gets the image subtype as extension: photo with image/png becomes
        // photo.png.
        if (name.indexOf('.') < 0 && mime != null && mime.startsWith("image/")) {
            name += "." + mime.substring(6);
        }
        String lcName = name.toLowerCase();
        // Either an image mime type or one of the listed extensions sends the file to images/ with
        // TYPE_IMAGE.
        boolean image = (mime != null && mime.startsWith("image/")) || lcName.endsWith(".jpg")
                || lcName.endsWith(".jpeg") || lcName.endsWith(".png") || lcName.endsWith(".bmp");
        state.mimeType = mime;
        state.type = image ? Downloads.TYPE_IMAGE : Downloads.TYPE_FILE;
        File dir = new File(Environment.getExternalStorageDirectory(),
                DownloadConfig.downloadDir + (image ? "images/" : "files/"));
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        // No existing file is overwritten: a.jpg is followed by a-1.jpg, a-2.jpg and so on, and a
        // name without a dot gets -1 at its end.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, dot < 0 ? name + "-" + i : name.substring(0, dot) + "-" + i + name.substring(dot));
        }
        state.fileName = file.getName();
        state.filePath = file.getAbsolutePath();
        return file;
    }
}
