/*
 * Sets up the app when its process starts. onCreate publishes the app as a static instance,
 * prepares statistics, backend config, the download context and directory, and the network,
 * package and storage monitors, and on first run queues a scan of old images. Two static helpers
 * ask the launcher to add home-screen shortcuts. onTerminate unregisters the monitors and shuts
 * down the HTTP client.
 */
package com.daldato.wallpaper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.daldato.appupdate.UpdateManager;
import com.daldato.backend.DXBackendConfig;
import com.daldato.downloadmgr.ContextHolder;
import com.daldato.downloadmgr.DownloadDir;
import com.daldato.common.stat.StatAgent;
import com.daldato.common.util.HttpClientFactory;
import com.daldato.common.util.NetworkStateMonitor;
import com.daldato.common.util.PackageMonitor;
import com.daldato.common.util.StorageMonitor;
import com.daldato.common.util.ThreadPool;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.activity.OneKeyChangeWallpaperActivity;
import com.daldato.wallpaper.alarm.NotificationScheduler;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.update.DXDownloadProgressListenerImpl;
import com.daldato.wallpaper.update.UpdateChecker;
import com.es.common.CommonConfig;

public class DXWallpaperApplication extends Application {
    /**
     * Assigned in onCreate under the class lock; null until the application has been created.
     */
    public static DXWallpaperApplication instance;

    private UpdateChecker updater;

    private Runnable delayedTask;

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (DXWallpaperApplication.class) {
            instance = this;
        }

        DXBackendConfig.init();

        StatAgent.init(this.getApplicationContext());

        // Must come before any download work, since DownloadStarter shows its toast through
        // ContextHolder.get().
        ContextHolder.set(this);
        CommonConfig.debug = false;
        DownloadDir.setPath("/dxcontent/");

        // Register images from the old content directory with the media store once.
        if (Prefs.getBoolean(this, "new_path", true)) {
            // The preference defaults to true and ImageScanTask sets it to false, so only the
            // first launch posts the scan to the thread pool.
            ThreadPool.post(new ImageScanTask(this));
        }

        boolean isEnabled = NotificationScheduler.isNotifyEnabled(this);
        if (AppConfig.debugMode) {
            Log.d("DXWallpaperApplication", "isNotifyEnabled :" + isEnabled);
        }
        // Reports the notification setting as the text true or false, with the value 1, on each
        // process start.
        StatAgent.report("notify", (isEnabled ? "true" : "false"), 1);

        NetworkStateMonitor.register(this);
        PackageMonitor.register(this);
        StorageMonitor.register(this);
        HttpClientFactory.init();
        UpdateManager.getInstance(this).registerListener(new DXDownloadProgressListenerImpl());
    }

    /**
     * Builds a launcher install-shortcut broadcast whose launch intent opens
     * OneKeyChangeWallpaperActivity through ACTION_MAIN, with its label and icon taken from the
     * app's resources; the duplicate extra set to false asks the launcher not to add a second
     * copy.
     */
    public static void addOneKeyShortcut(Context context) {
        Intent shortcut =
                new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(2131230770));
        shortcut.putExtra("duplicate", false);
        ComponentName component =
                new ComponentName(context,
                        OneKeyChangeWallpaperActivity.class);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(component));

        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, 2130837611);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        context.sendBroadcast(shortcut);
    }
    
    /**
     * Same broadcast as addOneKeyShortcut, but it targets DXWallpaperActivity and uses its own
     * label and icon resources.
     */
    public static void addWallpaperShortcut(Context context) {
        Intent shortcut =
                new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(2131230720));
        shortcut.putExtra("duplicate", false);
        ComponentName component =
                new ComponentName(context,
                        DXWallpaperActivity.class);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(component));

        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, 2130837607);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        context.sendBroadcast(shortcut);
    }

    @Override
    public void onTerminate() {
        // Undoes the three register calls made in onCreate, in the same order.
        NetworkStateMonitor.unregister(this);
        PackageMonitor.unregister(this);
        StorageMonitor.unregister(this);

        super.onTerminate();

        HttpClientFactory.shutdown();

        // Drops any pending delayedTask from the shared handler so it cannot run after
        // termination.
        ThreadPool.getHandler().removeCallbacks(delayedTask);

        // updater may never have been created, hence the null check before release.
        if (updater != null) {
            updater.release();
        }
    }
}
