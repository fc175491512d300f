/*
 * Entry point for download requests and results: a broadcast receiver that binds itself to the
 * shared DownloadManager on its first broadcast and then keeps per-URL state for the downloads it
 * starts. A download request puts the URL into progressByUrl through StartDownloadTask on a thread
 * pool. The progress and status observers act only on URLs found there; they post or cancel
 * notifications keyed by the download id and forward events to the static listener. Finished APKs
 * go to the installer and are reported through StatAgent, as are installs and started downloads.
 */
package com.daldato.wallpaper.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.daldato.common.stat.StatAgent;
import com.daldato.common.util.DebugLog;
import com.daldato.common.util.NetworkUtil;
import com.daldato.common.util.ThreadPool;
import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.downloadmgr.DownloadProgressObserver;
import com.daldato.downloadmgr.DownloadStatusObserver;
import com.daldato.downloadmgr.model.DownloadInfo;
import com.daldato.downloadmgr.provider.Downloads;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.ThemeUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives download requests and download results, and shows the download notifications.
 */
public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Application context set by init; while it is null the receiver is uninitialised, which
     * onReceive uses as its trigger and isApkDownload and InstallCheckTask check before use.
     */
    Context context;

    /**
     * Maps a URL to its Float progress percentage. A key here marks a download as started by this
     * receiver and keeps a second start of the same URL out; access is guarded by synchronizing on
     * the map itself.
     */
    HashMap progressByUrl;

    /**
     * URLs whose request carried has_permission true; read on success to choose the hasPermission
     * argument and removed together with the progress entry.
     */
    HashSet permittedUrls;

    NotificationManager ntfM;

    private DownloadStatusObserver statusListener = new DownloadStatusListener(this);

    private DownloadProgressObserver progressCallback = new DownloadProgressListener(this);

    /**
     * Static, so every receiver instance shares it; only the most recently resumed dialog receives
     * callbacks.
     */
    static DownloadListener listener;

    public static void setListener(DownloadListener l) {
        listener = l;
    }

    private void init(Context context) {
        this.context = context;
        progressByUrl = new HashMap();
        permittedUrls = new HashSet();
        ntfM = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered once per receiver instance, since onReceive calls init only while context is
        // still null.
        DownloadManager.getInstance().addStatusListener(statusListener);
        DownloadManager.getInstance().addProgressListener(progressCallback);
    }

    /**
     * Null URLs are dropped. The permission mark is recorded before the task is queued, so it is
     * present when the download's status arrives.
     */
    public void startDownload(final String url, final boolean hasPermission) {
        if (url == null) {
            return;
        }
        if (hasPermission) {
            synchronized (permittedUrls) {
                permittedUrls.add(url);
            }
        }
        // The status lookup and download start run on the pool instead of the thread that
        // delivered the broadcast.
        ThreadPool.execute(new StartDownloadTask(this, url));
    }

    /**
     * Restarts an existing download by id with a fresh DownloadInfo carrying the URL and the given
     * file name. Returns false without restarting when the manager has no id for the URL.
     */
    boolean updateDownloadFile(String url, String filePath) {
        long newId = DownloadManager.getInstance().getDownloadId(url);
        if (newId < 0) {
            return false;
        } else {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setId(newId);
            downloadInfo.url = url;
            downloadInfo.fileName = filePath;
            DownloadManager.getInstance().restartDownload(downloadInfo);
            return true;
        }
    }

    /**
     * Removes the notification and the download with the given id. Negative ids, such as the -1
     * default for a missing extra, return false and do nothing. Static so the dialog can call it
     * without a receiver instance.
     */
    static public boolean cancelDownload(Context context, int id) {
        if (id < 0) {
            return false;
        } else {
            NotificationManager ntfM = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            ntfM.cancel(id);
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setId(id);
            DownloadManager.getInstance().removeDownload(downloadInfo);
        }
        return true;
    }

    /**
     * Synchronized on the receiver, like isApkDownload and the notification methods, so calls from
     * the task pool and observers do not interleave.
     */
    synchronized int getStatusByUrl(String url) {
        return mapStatus(DownloadManager.getInstance().getStatus(url));
    }

    /**
     * Looks up the download's row in the Downloads provider by its URI. The row counts as an APK
     * when the MIME type is the Android package type or the stored path ends in .apk in any letter
     * case. No row, no context or a failed query yields false.
     */
    synchronized final boolean isApkDownload(String link) {
        if (context == null)
            return false;
        boolean isNdApkDownload = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(Downloads.CONTENT_URI, new String[] {
                    "mimetype", "_data"
            }, "uri=?", new String[] {
                    link
            }, null);
            if (c != null && c.moveToFirst()) {
                String mimetype = c.getString(0);
                String path = c.getString(1);
                isNdApkDownload = "application/vnd.android.package-archive".equals(mimetype)
                        || (path != null && path.toLowerCase().endsWith(".apk"));

            } else {
                return false;
            }
        } catch (Exception e) {
            // a failed lookup counts as no APK
        } finally {
            if (c != null)
                c.close();
        }
        return isNdApkDownload;
    }

    // Maps a download manager status code to this receiver's download state.
    private int mapStatus(int dxDownloadStatus) {
        // Success is tested first, so a success code never reaches the later checks. Results are 3
        // success, 1 running or pending, 4 canceled, 2 paused, -1 error and -2 for anything
        // unmatched.
        if (Downloads.isStatusSuccess(dxDownloadStatus)) {
            return 3;
        }
        if (dxDownloadStatus == Downloads.STATUS_RUNNING || dxDownloadStatus == Downloads.STATUS_PENDING) {
            return 1;
        }
        if (dxDownloadStatus == Downloads.STATUS_CANCELED) {
            return 4;
        }
        if (dxDownloadStatus == Downloads.STATUS_PAUSED) {
            return 2;
        }
        if (Downloads.isStatusError(dxDownloadStatus)) {
            return -1;
        }
        return -2;
    }


    /**
     * Posts or replaces the ongoing notification under the download id, so each download has one
     * entry that later updates, cancellation and the failure notice reuse. Tapping it opens
     * DownloadProgressActivity for this URL.
     */
    synchronized void showProgressNotification(int downloadId, String url, int progress, String title) {
        Intent intent = new Intent(context, DownloadProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", title);
        intent.putExtra("_id", downloadId);
        // The URL is the intent data, which takes part in PendingIntent matching, so each URL
        // keeps its own PendingIntent while FLAG_UPDATE_CURRENT refreshes its title and id extras.
        PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationTitle = context.getString(R.string.downloading_info, title);
        Notification notifi = new Notification();
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.download_progress_notification);

        remoteView.setImageViewResource(R.id.icon, R.drawable.icon);
        remoteView.setTextViewText(R.id.title, notificationTitle);
        remoteView.setTextViewText(R.id.progress_text, progress + "%");
        remoteView.setProgressBar(R.id.progress_bar, 100, progress, false);
        int color = ThemeUtils.getNotificationTextColor();
        // A color of 0 from ThemeUtils leaves the layout's own text colors in place.
        if (color != 0) {
            remoteView.setTextColor(R.id.title, color);
            remoteView.setTextColor(R.id.progress_text, color);
        }

        notifi.icon = R.drawable.icon;
        notifi.when = 0;
        // An ongoing notification cannot be swiped away; it goes only when it is cancelled by id
        // or replaced.
        notifi.flags = Notification.FLAG_ONGOING_EVENT;
        notifi.defaults = 0;
        notifi.contentIntent = pendingIntent;
        notifi.tickerText = notificationTitle;
        notifi.contentView = remoteView;

        ntfM.notify(downloadId, notifi);
    }

    /**
     * Replaces the entry under the same id with an auto-cancelling notice whose tap opens
     * DXWallpaperActivity.
     */
    synchronized void showCompletedNotification(int downloadId, String fileName) {
        String title = fileName + " " + context.getString(R.string.download_completed);

        Intent intent = new Intent(context, DXWallpaperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = PendingIntent.getActivity(context,0, intent, 0);
        String completeTitle = context.getString(R.string.download_completed);
        Notification noti = new Notification(R.drawable.icon, completeTitle, 0);
        noti.flags=Notification.FLAG_AUTO_CANCEL;
        noti.setLatestEventInfo(context, completeTitle, title, pIntent);
        ntfM.notify(downloadId, noti);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Initialises with the application context, because the context passed to onReceive is
        // only valid during the call.
        if (this.context == null) {
            init(context.getApplicationContext());
        }
        String action = intent.getAction();
        if ("android.intent.action.dianxin.DOWNLOAD".equals(action)) {
            // Requests are refused with a toast when external storage is not mounted.
            if (AppUtils.isExternalStorageMounted()) {
                startDownload(intent.getDataString(),
                        intent.getBooleanExtra("has_permission", false));
            } else {
                Toast.makeText(context, R.string.external_not_mounted, Toast.LENGTH_LONG).show();
            }
        } else if ("android.intent.action.dianxin.DOWNLOAD_SUCCESS".equals(action)) {
            // Each DownloadItem in the array is handled separately. Items with status 2 go to
            // install and reporting, with has_permission read from the intent; items with any
            // other status are only reported.
            if (intent.hasExtra("download_item")) {
                Parcelable[] datas = intent.getParcelableArrayExtra("download_item");
                if (datas != null) {
                    for (Parcelable p : datas) {
                        if (p instanceof DownloadItem) {
                            DownloadItem downloadItem = (DownloadItem)p;
                            if (downloadItem.status == 2
                                    && intent.getBooleanExtra("has_permission", false)) {
                                handleDownloadSuccess(downloadItem.path, true, downloadItem.url, downloadItem.referer);
                            } else if (downloadItem.status == 2) {
                                handleDownloadSuccess(downloadItem.path, false, downloadItem.url, downloadItem.referer);
                            } else {
                                reportEvent("downloadSuccess", downloadItem.url, downloadItem.referer, "");
                            }
                            DebugLog.d("downloadItem is :" + downloadItem.path + " type is :" + downloadItem.status + " size is :" + datas.length);
                        }
                    }
                }
            }

        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data of a package-added broadcast carries the package name as its
            // scheme-specific part.
            reportEvent("installed", "", "", intent.getData().getSchemeSpecificPart());
        }
    }

    /**
     * Sends one event to StatAgent as a one-element JSON array and adds the current network type.
     * org.json drops a key whose value is null, so a null package name leaves pkg out. A
     * JSONException is printed and the event is lost.
     */
    void reportEvent(String k, String url, String referer, String packageName) {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            jo.put("k", k);
            jo.put("url", url);
            jo.put("referer", referer);
            jo.put("pkg", packageName);
            jo.put("net", NetworkUtil.getNetworkType());
            ja.put(jo);
            StatAgent.report(ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the installer for the file at once and queues InstallCheckTask to read the package
     * name and report the download.
     */
    void handleDownloadSuccess(String path, boolean hasPermission,
            String url, String referrer) {
        AppUtils.installApk(context, path);
        ThreadPool.execute(new InstallCheckTask(this, path, url, referrer));
    }
}
