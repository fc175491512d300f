// Stand-in for the update SDK's update manager.
package com.daldato.appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks the update descriptor at {@code System.getProperty("dx.server") + "/update.json"}
 * (JSON: versionCode, versionName, description, priority, apkUrl (absolute or relative to the
 * descriptor), size in bytes), downloads the APK and hands it to the system installer; it also
 * reports events and lists the market apps.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static UpdateManager instance;

    final Context context;
    final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private volatile CheckListener checkListener;
    private volatile boolean downloading;
    private volatile boolean cancelled;
    private volatile UpdateInfo latest;

    /** Install listener used when the caller gives none. */
    private static final InstallListener QUIET = new InstallListener() {
        public void onApkNotFound() { }
        public void onInvalidApk() { }
        public void onVersionTooOld() { }
        public void onInstallStarted() { }
    };

    UpdateManager(Context context) {
        this.context = context;
    }

    /** The one manager of the application. */
    public static synchronized UpdateManager getInstance(Context ctx) {
        if (instance == null || instance.context != ctx.getApplicationContext()) {
            instance = new UpdateManager(ctx.getApplicationContext());
        }
        return instance;
    }

    /** Context of the manager, null before it is created. */
    public static Context context() {
        UpdateManager manager = instance;
        return manager == null ? null : manager.context;
    }

    static String descriptorUrl() {
        return System.getProperty("dx.server", "http://127.0.0.1:8080") + "/update.json";
    }

    /** Records a stat event (stand-in: logged). */
    public void reportEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    /** Checks the descriptor in the background; one callback unless cancelCheck() drops it. */
    public void checkUpdate(final CheckListener listener) {
        checkListener = listener;
        new Thread(() -> {
            UpdateInfo info = null;
            boolean failed = false;
            try {
                info = fetch();
            } catch (Exception e) {
                failed = true;
            }
            if (checkListener != listener) {
                return;
            }
            checkListener = null;
            if (failed) {
                listener.onCheckFailed();
            } else if (info.versionCode > installedVersion()) {
                listener.onNewVersion(info.versionCode, info.versionName, info.description,
                        info.priority, info.status);
            } else {
                listener.onLatestVersion();
            }
        }, "update-check").start();
    }

    /** Cancels the running check: its result is dropped. */
    public void cancelCheck() {
        checkListener = null;
    }

    /** Cancels the running download; listeners get error code 1. */
    public void cancelDownload() {
        cancelled = true;
    }

    /** The user declined the offered update (recorded as an event). */
    public void ignoreUpdate() {
        reportEvent("dl-ig");
    }

    /** True when the APK of the latest known newer version is downloaded. */
    public boolean isUpdateDownloaded() {
        UpdateInfo info = latest();
        return info != null && info.versionCode > installedVersion() && apkFile(info).isFile();
    }

    /** Queries the descriptor (the last one read if that fails); null unless it is newer. */
    public UpdateInfo getLatestUpdate() {
        UpdateInfo info;
        try {
            info = fetch();
        } catch (Exception e) {
            info = latest();
        }
        return info != null && info.versionCode > installedVersion() ? info : null;
    }

    /** Downloads the latest newer version's APK in the background, unless one is running. */
    public void downloadUpdate(final DownloadRequestListener listener) {
        synchronized (this) {
            if (downloading) {
                return;
            }
            downloading = true;
            cancelled = false;
        }
        new Thread(() -> {
            try {
                download(listener);
            } finally {
                downloading = false;
            }
        }, "update-download").start();
    }

    /** Starts the installer on the downloaded APK after checking it. */
    public void installUpdate(InstallListener listener) {
        InstallListener l = listener != null ? listener : QUIET;
        UpdateInfo info = latest();
        File apk = info == null ? null : apkFile(info);
        if (apk == null || !apk.isFile()) {
            l.onApkNotFound();
            return;
        }
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        if (pi == null || !context.getPackageName().equals(pi.packageName)) {
            l.onInvalidApk();
        } else if (pi.versionCode <= installedVersion()) {
            l.onVersionTooOld();
        } else {
            l.onInstallStarted();
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void download(DownloadRequestListener listener) {
        UpdateInfo info = latest();
        if (info == null) {
            try {
                info = fetch();
            } catch (Exception e) {
                // no descriptor: nothing to download
            }
        }
        if (info == null || info.versionCode <= installedVersion()) {
            if (listener != null) listener.onNothingToDownload();
            return;
        }
        if (listener != null) listener.onDownloadStarted();
        File apk = apkFile(info);
        File tmp = new File(apk.getPath() + ".tmp");
        String name = apk.getName();
        if (!NetworkState.isConnected()) {
            complete(name, false, 0, null, 3);
            return;
        }
        int code = 7;
        int retryAfter = 0;
        HttpURLConnection conn = null;
        try {
            conn = open(new URL(new URL(descriptorUrl()), info.apkUrl));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                code = 6;
                retryAfter = conn.getHeaderFieldInt("Retry-After", 0);
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            for (DownloadListener l : listeners) {
                l.onDownloadStart(context, name, 0, total);
            }
            code = 5;
            apk.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                code = 7;
                byte[] buf = new byte[8192];
                long received = 0;
                long lastPercent = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (cancelled) {
                        code = 1;
                        throw new IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                    received += n;
                    long percent = total > 0 ? received * 100 / total : received;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        for (DownloadListener l : listeners) {
                            l.onUpdateProgress(context, received, total);
                        }
                    }
                }
                if (total > 0 && received != total) {
                    throw new IOException("short transfer");
                }
            }
            code = 5;
            if (!tmp.renameTo(apk)) {
                throw new IOException("rename failed");
            }
            apk.setReadable(true, false);
            complete(name, true, 0, apk.getPath(), 0);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + e);
            tmp.delete();
            complete(name, false, retryAfter, null, code);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void complete(String name, boolean ok, int retryAfter, String path, int code) {
        for (DownloadListener l : listeners) {
            l.onDownloadComplete(context, name, ok, retryAfter, path, code);
        }
    }

    /** Reads the descriptor and keeps it (memory and preferences) as the latest. */
    private UpdateInfo fetch() throws Exception {
        HttpURLConnection conn = open(new URL(descriptorUrl()));
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = new String(in.readAllBytes(), "UTF-8");
            }
            UpdateInfo info = new UpdateInfo(new JSONObject(body));
            prefs().edit().putString("info", body).apply();
            latest = info;
            return info;
        } finally {
            conn.disconnect();
        }
    }

    private UpdateInfo latest() {
        String body = latest == null ? prefs().getString("info", null) : null;
        if (body != null) {
            try {
                latest = new UpdateInfo(new JSONObject(body));
            } catch (Exception e) {
                // unreadable: none known
            }
        }
        return latest;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("appupdate", Context.MODE_PRIVATE);
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /** APK of a version: app's external files dir when storage is mounted, else its files dir. */
    private File apkFile(UpdateInfo info) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir("update") : null;
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        return new File(dir, context.getPackageName() + "-" + info.versionCode + ".apk");
    }

    /** Market apps on the device that open this package's details page, each aimed at one. */
    public List<MarketItem> getMarketItems() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        List<MarketItem> items = new ArrayList<MarketItem>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(view, 0)) {
            items.add(new MarketItem(new Intent(view)
                    .setClassName(ri.activityInfo.packageName, ri.activityInfo.name)));
        }
        return items;
    }

    public void registerListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    int installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
