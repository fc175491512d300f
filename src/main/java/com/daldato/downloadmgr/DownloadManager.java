/*
 * Runs downloads as one process-wide instance. addDownload posts a start to the main thread;
 * startDownload records the task in the provider, marks it pending, keeps it in store and gives a
 * DownloadThread to a pool of three workers. The worker writes progress back through saveProgress
 * and ends through finish, which sets the final status, tells observers on the main thread and
 * broadcasts the item on success. Cancel and delete work through the shared DownloadInfo in store,
 * whose cancelled status the worker polls. Every provider call goes through ContextHolder, so it
 * must be set first.
 */
package com.daldato.downloadmgr;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.downloadmgr.provider.Downloads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's download manager: fetches files over HTTP into the download folder on external
 * storage, records them in the downloads provider and tells its observers how they go.
 */
public class DownloadManager {

    /** Sent with a "download_item" array of {@link DownloadItem} when a download has succeeded. */
    public static final String ACTION_DOWNLOAD_SUCCESS = "android.intent.action.dianxin.DOWNLOAD_SUCCESS";

    private static DownloadManager instance;

    /** Held while a task is looked up, checked and started. */
    final Object lock = new Object();

    /** Tasks being transferred, by download id. */
    final Map<Long, DownloadInfo> store = new ConcurrentHashMap<Long, DownloadInfo>();

    /**
     * Copy-on-write lists let observers be added from any thread while the main thread iterates
     * them in notifyChanged without a ConcurrentModificationException.
     */
    private final List<DownloadStatusObserver> statusObservers = new CopyOnWriteArrayList<DownloadStatusObserver>();

    private final List<DownloadProgressObserver> progressObservers = new CopyOnWriteArrayList<DownloadProgressObserver>();

    /**
     * Three workers: a further download started meanwhile waits in the pool's queue, its row
     * already marked pending.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Synchronized so two threads calling it first at the same moment still share one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Every call needs ContextHolder.set to have run; otherwise get returns null here and the call
     * throws.
     */
    private static ContentResolver resolver() {
        return ContextHolder.get().getContentResolver();
    }

    private static Uri rowUri(long id) {
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    /**
     * Runnables posted from worker threads run later on the main thread, which is where all
     * observer calls and the broadcast happen.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * An observer already registered (by equals) is not added again, so it hears each event once.
     */
    public void addStatusListener(DownloadStatusObserver observer) {
        if (!statusObservers.contains(observer)) {
            statusObservers.add(observer);
        }
    }

    public void addProgressListener(DownloadProgressObserver observer) {
        if (!progressObservers.contains(observer)) {
            progressObservers.add(observer);
        }
    }

    /** Queues a new download of info.url; it starts on the main thread through DownloadStarter. */
    public void addDownload(DownloadInfo info) {
        // Without a key the url is used, the same value findDownloadId later matches against the
        // provider's uri column.
        if (info.taskKey == null) {
            info.taskKey = info.url;
        }
        // The start is deferred to the main thread, so this returns before any row is written.
        post(new DownloadStarter(this, info));
    }

    /** Starts a known download again: retried in place after an error, else from the start. */
    public void restartDownload(DownloadInfo info) {
        addDownload(info);
    }

    /** Id of the download with the given key (its url), -1 when there is none. */
    public long findDownloadId(String taskKey) {
        // Several rows can share a url; queryLatest sorts by id descending, so the newest row
        // wins.
        return taskKey == null ? -1 : queryLatest(Downloads._ID, Downloads.URI + "=?", taskKey);
    }

    public long getDownloadId(String url) {
        return findDownloadId(url);
    }

    /** Provider status code of the download, -1 when there is none. */
    public int getStatus(long downloadId) {
        // A missing row gives -1 from queryLatest, which the cast keeps as -1.
        return downloadId < 0 ? -1
                : (int) queryLatest(Downloads.STATUS, Downloads._ID + "=?", String.valueOf(downloadId));
    }

    /** Provider status code of the latest download of url, -1 when there is none. */
    public int getStatus(String url) {
        return url == null ? -1 : (int) queryLatest(Downloads.STATUS, Downloads.URI + "=?", url);
    }

    /** The column of the newest row that matches, -1 when none does. */
    private long queryLatest(String column, String selection, String arg) {
        // Only the first row of the id-descending cursor is read: rows 3 and 7 with the same uri
        // yield the column of row 7.
        Cursor c = resolver().query(Downloads.CONTENT_URI, new String[] {column}, selection,
                new String[] {arg}, Downloads._ID + " DESC");
        try {
            // A null cursor and an empty result both give -1; a stored value of -1 would look the
            // same to callers.
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The download's row as a task, or null. */
    private DownloadInfo load(long downloadId) {
        // The single-row uri makes the provider add the _id condition, so at most one row comes
        // back.
        Cursor c = resolver().query(rowUri(downloadId), null, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.setDownloadId(downloadId);
            info.url = c.getString(c.getColumnIndexOrThrow(Downloads.URI));
            // The key is rebuilt from the url, as addDownload would set it.
            info.taskKey = info.url;
            info.fileName = c.getString(c.getColumnIndexOrThrow(Downloads.TITLE));
            info.filePath = c.getString(c.getColumnIndexOrThrow(Downloads.DATA));
            info.mimeType = c.getString(c.getColumnIndexOrThrow(Downloads.MIMETYPE));
            info.type = c.getInt(c.getColumnIndexOrThrow(Downloads.TYPE));
            info.totalBytes = c.getLong(c.getColumnIndexOrThrow(Downloads.TOTAL_BYTES));
            info.currentBytes = c.getLong(c.getColumnIndexOrThrow(Downloads.CURRENT_BYTES));
            info.referer = c.getString(c.getColumnIndexOrThrow(Downloads.REFERER));
            info.setStartTime(c.getLong(c.getColumnIndexOrThrow(Downloads.START_TIME)));
            return info;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Continues a failed download where its file ends. */
    public void retryDownload(DownloadInfo task) {
        // Works on a fresh copy read from the provider rather than on task, so the filePath stored
        // by earlier progress writes lets DownloadThread resume with a Range request.
        DownloadInfo state = load(task.getDownloadId());
        if (state != null) {
            // Carries the attempt count over, so the worker's retry limit counts across calls.
            state.retryCount = task.retryCount;
            // The same object serves as task and state, since the row holds both the url and the
            // file.
            startDownload(state, state);
            // Observers hear the new pending status at once, through the progress list, as pending
            // is not an ended status.
            notifyChanged(state);
        }
    }

    /**
     * Marks the download pending (recording it first when it has no id) and transfers it on a
     * worker thread: task gives the url and referer, state is kept current along the way (its
     * file, if any, is resumed), stored under the id and handed to the observers.
     */
    public void startDownload(DownloadInfo task, DownloadInfo state) {
        // A task without an id gets one here, by url lookup or a new row, before the id is used
        // for the update and as the store key.
        if (state.getDownloadId() == -1) {
            saveTask(state);
        }
        state.status = DownloadInfo.STATUS_PENDING;
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, Downloads.STATUS_PENDING);
        // Sets the row pending even after a cancel; this is what lets saveProgress, which skips
        // canceled rows, write to it again.
        resolver().update(rowUri(state.getDownloadId()), values, null, null);
        // Stored before the worker is queued, so a cancel arriving in between still finds the
        // object.
        store.put(state.getDownloadId(), state);
        executor.execute(new DownloadThread(this, task, state));
    }

    /** Records the task (url, referer, start time), adding its row when it has none. */
    public void saveTask(DownloadInfo task) {
        if (task.getDownloadId() == -1) {
            // Looks up an earlier row by url, so queueing a known url again reuses its row instead
            // of adding one.
            task.setDownloadId(findDownloadId(task.taskKey));
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.URI, task.url);
        values.put(Downloads.REFERER, task.referer);
        values.put(Downloads.START_TIME, task.getStartTime());
        // New rows start pending with zero bytes; an existing row keeps its status, type and byte
        // counts, and only url, referer and start time are rewritten.
        if (task.getDownloadId() == -1) {
            values.put(Downloads.STATUS, Downloads.STATUS_PENDING);
            values.put(Downloads.TYPE, task.type);
            values.put(Downloads.TOTAL_BYTES, 0);
            values.put(Downloads.CURRENT_BYTES, 0);
            Uri uri = resolver().insert(Downloads.CONTENT_URI, values);
            // On a failed insert the id stays -1.
            if (uri != null) {
                task.setDownloadId(ContentUris.parseId(uri));
            }
        } else {
            resolver().update(rowUri(task.getDownloadId()), values, null, null);
        }
    }

    /** Writes the task's file, type, size and progress, with the given provider status. */
    void saveProgress(DownloadInfo task, int status) {
        ContentValues values = new ContentValues();
        // status is a provider code (Downloads.STATUS_*), not one of the DownloadInfo.STATUS_
        // values.
        values.put(Downloads.STATUS, status);
        values.put(Downloads.TITLE, task.fileName);
        values.put(Downloads.DATA, task.filePath);
        values.put(Downloads.MIMETYPE, task.mimeType);
        values.put(Downloads.TYPE, task.type);
        values.put(Downloads.TOTAL_BYTES, task.totalBytes);
        values.put(Downloads.CURRENT_BYTES, task.currentBytes);
        // A cancel stays: a transfer that has not yet seen it does not write over it.
        resolver().update(rowUri(task.getDownloadId()), values, Downloads.STATUS + "<>?",
                new String[] {String.valueOf(Downloads.STATUS_CANCELED)});
    }

    /**
     * Pending and running count as not ended, and so does any value outside these four.
     */
    private static boolean isEnded(DownloadInfo task) {
        return task.status == DownloadInfo.STATUS_SUCCESS || task.status == DownloadInfo.STATUS_FAILED
                || task.status == DownloadInfo.STATUS_CANCELLED || task.status == DownloadInfo.STATUS_FILE_ERROR;
    }

    /**
     * Tells the observers about the task on the main thread: the status observers once it has
     * ended, else the progress observers.
     */
    public void notifyChanged(final DownloadInfo task) {
        // Evaluated now, on the caller's thread, because the worker keeps changing task before the
        // posted runnable runs; the observers still get the live object.
        final boolean ended = isEnded(task);
        post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    for (DownloadStatusObserver observer : statusObservers) {
                        observer.onStatusChanged(task);
                    }
                } else if (!isEnded(task)) {
                    for (DownloadProgressObserver observer : progressObservers) {
                        observer.onProgressChanged(task);
                    }
                }
            }
        });
    }

    /** Ends a transfer with the given provider status, tells the observers and, on success, the app. */
    void finish(DownloadInfo task, int status) {
        // The provider is written first, so an observer or broadcast receiver that queries it
        // already sees the final status.
        saveProgress(task, status);
        // Any 2xx code counts as success; STATUS_FILE_ERROR maps to its own status and every other
        // code, HTTP 4xx and 5xx or STATUS_HTTP_DATA_ERROR, to failed.
        if (Downloads.isStatusSuccess(status)) {
            task.status = DownloadInfo.STATUS_SUCCESS;
        } else {
            task.status = status == Downloads.STATUS_FILE_ERROR ? DownloadInfo.STATUS_FILE_ERROR : DownloadInfo.STATUS_FAILED;
        }
        notifyChanged(task);
        if (task.status == DownloadInfo.STATUS_SUCCESS) {
            // Read on the worker thread before posting, so the main thread runs no query; it is
            // null if the row has been deleted meanwhile.
            final DownloadItem item = getItem(task.getDownloadId());
            post(new Runnable() {
                @Override
                public void run() {
                    Context context = ContextHolder.get();
                    // setPackage limits the broadcast to this app's package; the extra is a
                    // Parcelable array holding one item.
                    context.sendBroadcast(new Intent(ACTION_DOWNLOAD_SUCCESS).setPackage(context.getPackageName())
                            .putExtra("download_item", new Parcelable[] {item}));
                }
            });
        }
    }

    /** Cancels a download that has not succeeded: its transfer stops and its file is deleted. */
    public void removeDownload(DownloadInfo info) {
        DownloadInfo row = load(info.getDownloadId());
        // A missing or already succeeded row returns at once, so this call never deletes a
        // finished file.
        if (row == null || Downloads.isStatusSuccess(getStatus(info.getDownloadId()))) {
            return;
        }
        // Flagging the shared object is the whole cancel: DownloadThread checks its status before
        // each attempt and after each read.
        DownloadInfo running = store.remove(info.getDownloadId());
        if (running != null) {
            running.status = DownloadInfo.STATUS_CANCELLED;
        }
        ContentValues values = new ContentValues();
        values.put(Downloads.STATUS, Downloads.STATUS_CANCELED);
        // The row is marked canceled before the file goes, and saveProgress skips rows in that
        // status, so the worker's later writes do not bring it back.
        resolver().update(rowUri(row.getDownloadId()), values, null, null);
        FileUtils.deleteFile(row.filePath);
        row.status = DownloadInfo.STATUS_CANCELLED;
        // Observers get the row copy, not the running object, flagged cancelled so it reaches the
        // status observers.
        notifyChanged(row);
    }

    /** Deletes the download's record (not its file), stopping its transfer if one runs. */
    public void delete(DownloadInfo info) {
        // When a transfer is running, its worker sees the cancelled flag and deletes the partial
        // file itself in run.
        DownloadInfo running = store.remove(info.getDownloadId());
        if (running != null) {
            running.status = DownloadInfo.STATUS_CANCELLED;
        }
        // No observer is told here, unlike in removeDownload.
        resolver().delete(rowUri(info.getDownloadId()), null, null);
    }

    /** Succeeded downloads of the type, newest first. */
    public ArrayList<DownloadItem> getDownloadedItems(int type) {
        // Success is the status range 200 to 299, as in Downloads.isStatusSuccess; the arguments
        // bind in order to type, 200 and 300.
        return queryItems(Downloads.TYPE + "=? AND " + Downloads.STATUS + ">=? AND " + Downloads.STATUS + "<?",
                String.valueOf(type), "200", "300");
    }

    /** Downloads of the type that have not succeeded (yet), newest first. */
    public ArrayList<DownloadItem> getPendingItems(int type) {
        // The complement of getDownloadedItems for the type: pending, running, failed and canceled
        // rows all match.
        return queryItems(Downloads.TYPE + "=? AND (" + Downloads.STATUS + "<? OR " + Downloads.STATUS + ">=?)",
                String.valueOf(type), "200", "300");
    }

    private DownloadItem getItem(long downloadId) {
        ArrayList<DownloadItem> items = queryItems(Downloads._ID + "=?", String.valueOf(downloadId));
        // Null when no row has the id.
        return items.isEmpty() ? null : items.get(0);
    }

    private ArrayList<DownloadItem> queryItems(String selection, String... args) {
        ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
        // The column order here fixes the indexes read below; changing one means changing the
        // other.
        Cursor c = resolver().query(Downloads.CONTENT_URI, new String[] {Downloads._ID, Downloads.TITLE,
                Downloads.DATA, Downloads.STATUS, Downloads.URI, Downloads.REFERER}, selection, args,
                Downloads._ID + " DESC");
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                DownloadItem item = new DownloadItem();
                item.id = c.getLong(0);
                item.title = c.getString(1);
                item.path = c.getString(2);
                // The name is the last part of the path, falling back to the title while no file
                // is recorded: a path ending in images/a.png gives a.png.
                item.name = item.path != null ? new File(item.path).getName() : item.title;
                item.status = c.getInt(3);
                item.url = c.getString(4);
                item.referer = c.getString(5);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }
}
