/*
 * Checks for app updates and tells the user about them through dialogs, an ask screen and a
 * notification. startCheck shows a spinner and hands this object to UpdateManager as the listener.
 * Each result callback posts a code to CheckHandler, which calls onNoUpdate, onNetworkError or
 * startDownloadAsk on the thread that built the checker. Update details sit in static fields
 * shared by every instance and are partly saved to preferences. Static flags, also set by the
 * package's listeners, stop checks, dialogs and reminders from overlapping.
 */
package com.daldato.wallpaper.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.daldato.appupdate.CheckListener;
import com.daldato.appupdate.DownloadRequestListener;
import com.daldato.appupdate.InstallListener;
import com.daldato.appupdate.NetworkState;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.appupdate.UpdateManager;
import com.daldato.wallpaper.DXWallpaperApplication;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.DebugConfig;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.Prefs;

import java.util.Date;
import java.util.Map;

public class UpdateChecker implements InstallListener, CheckListener, DownloadRequestListener {
    /**
     * Priority of the latest known update: 1 and 2 always ask, 0 applies the no-ask-again and
     * once-a-day rules, and any other value never asks.
     */
    public static int priority;

    public static String versionName = "";
    public static String description = "";
    public static int newVersionCode = 0;
    /**
     * Size text for the notification; the default matches the fallback in parseApkSize.
     */
    public static String apkSize = "2.00M";

    /**
     * Process-wide flags read by isUpdating and startDownloadAsk and cleared by the key, dismiss
     * and cancel listeners.
     */
    static boolean askDialogShowing = false;
    static boolean errorDialogShowing = false;
    static boolean checkingUpdate = false;
    static boolean downloading = false;

    private static final String TAG = "DXUpdateWallpaper";
    UpdateManager updateManager;

    private ProgressDialog progressDialog;
    private AlertDialog retryDialog;
    private AlertDialog errorDialog;

    private Context activityContext;
    /**
     * The handler is built on the thread that runs the constructor, so check callbacks are
     * replayed there.
     */
    private Handler handler = new CheckHandler(this);

    public UpdateChecker(Context ctx) {
        activityContext = ctx;
        updateManager = UpdateManager.getInstance(activityContext.getApplicationContext());
    }

    /**
     * Returns the dialog already shown, or null if building or showing it throws.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog result = null;
        try {
            result = new ProgressDialog(activityContext);
            result.setTitle(null);
            result.setMessage(activityContext
                    .getString(R.string.msg_checking_update));
            result.setIndeterminate(true);
            // Not cancelable, so back only closes it through BackKeyListener, which also cancels
            // the check.
            result.setCancelable(false);
            result.setOnKeyListener(new BackKeyListener(this));
            result.show();
        } catch (Exception e) {
            // A null field makes onNoUpdate skip the retry dialog and onNetworkError show its
            // error only during a download.
            result = null;
        }
        return result;
    }

    private void logDebug(String message) {
        if (DebugConfig.DEBUG) {
            // Logged at error level, only when debug output is on.
            Log.e(TAG, message);
        }
    }

    /**
     * Called by CheckHandler after onLatestVersion has posted NO_UPDATE.
     */
    final void onNoUpdate() {
        checkingUpdate = false;
        if (progressDialog != null) {
            // 如果用户已经关闭了对话框则不弹出重试对话框
            dismissProgressDialog();
            showRetryDialog();
        }
    }

    final void onNetworkError() {
        checkingUpdate = false;
        // An active download also lets the error show, even after the user has closed the progress
        // dialog.
        if (progressDialog != null || isDownloading()) {
            // 如果用户已经关闭了对话框则不弹出重试对话框
            dismissProgressDialog();
            showErrorDialog(activityContext.getString(R.string.msg_not_avail),
                    activityContext.getString(R.string.msg_network_error));
        }
    }

    /**
     * Setting the field to null tells onNoUpdate and onNetworkError that the progress dialog is
     * gone.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Decides whether to remind the user. With priority 0, last handled at 9:00 and the time now
     * 18:00 on the same date, it returns false; on the next date it returns true. A failure
     * reading the time counts as never handled.
     */
    private static boolean shouldAskForUpdate(final Context ctx) {
        if (priority == 2) {
            return true;
        } else if (priority == 0) {
            if (isNoAskAgain(ctx)
                    && (newVersionCode == getNoAskAgainVersion(ctx))) {
                // 设置了不再提示
                return false;
            }
            try {
                // 每天只提醒用户一次
                Date current = new Date(System.currentTimeMillis());
                // A time never saved reads as 0, a date long past, so the first reminder passes
                // this test.
                Date last = new Date(getLastHandleTime(ctx));
                if ((current.getDate() == last.getDate())
                        && (current.getMonth() == last.getMonth())
                        && (current.getYear() == last.getYear())) {
                    // 同一天
                    return false;
                }
            } catch (Exception e) {
                // 出错了就认为是第一次
            }
            return true;
        } else if (priority == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when no time was saved; the preference is read twice, once for the log.
     */
    private static long getLastHandleTime(final Context ctx) {
        Log.d(TAG,
                "AppConfig.getLong(DXConfig.KEY_PREF_LAST_HANDLE_AVAILABLE_TIME, 0) is :"
                        + Prefs.getLong(
                                ctx,
                                "pref_last_handle_available_time",
                                0L));
        return Prefs.getLong(ctx,
                "pref_last_handle_available_time", 0L);
    }

    /**
     * Stamps the current time so the priority-0 rule blocks more reminders until the date changes.
     */
    private static void saveLastHandleTime(final Context ctx) {
        Prefs.putLong(ctx,
                "pref_last_handle_available_time",
                System.currentTimeMillis());
    }

    /**
     * Opens the ask screen when a newer version is known and nothing else is showing. fromMenu
     * skips the priority and once-a-day rules but not the download or open-dialog checks.
     */
    public void startDownloadAsk(final boolean fromMenu) {
        if (activityContext == null) {
            return;
        }
        if (!hasNewerVersion()) {
            return;
        }

        // The check is over, so the spinner closes even when no ask screen follows.
        dismissProgressDialog();

        // Nothing is shown while a download runs or while the ask or error dialog is open.
        if (isDownloading()) {
        } else if (askDialogShowing || errorDialogShowing) {
        } else if (fromMenu
                || shouldAskForUpdate(activityContext.getApplicationContext())) {
            // Opening the ask screen counts as today's reminder.
            saveLastHandleTime(activityContext);
            Intent intent = new Intent(activityContext,
                    DownloadAskActivity.class);
            intent.putExtra("activity_start_from_menu", fromMenu);
            if (activityContext instanceof Activity) {
                intent.putExtra("isFromActivity", true);
                Activity activity = (Activity) activityContext;
                // Request code 100 lets the calling activity receive the ask screen's result.
                activity.startActivityForResult(intent, 100);
            } else {
                // Android requires a new task when an activity is started from a non-activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityContext.startActivity(intent);
            }
        }
    }

    /**
     * Shown after a check that found no update; its single OK button only closes it.
     */
    private void showRetryDialog() {
        IgnoreClickListener ignoreListener = new IgnoreClickListener(this);

        retryDialog = buildSimpleDialog(activityContext,
                activityContext.getString(R.string.msg_retry),
                activityContext.getString(R.string.msg_no_update),
                activityContext.getString(R.string.label_ok), ignoreListener);
    }

    private void showErrorDialog(String title, String msg) {
        ErrorClickListener ignoreListener = new ErrorClickListener(this);
        // Only one error dialog at a time; ErrorDismissListener clears the flag when it closes.
        if (!errorDialogShowing) {
            errorDialog = buildSimpleDialog(activityContext, msg, title,
                    activityContext.getString(R.string.label_ok), ignoreListener);
            errorDialog.setOnDismissListener(new ErrorDismissListener(this));
            errorDialogShowing = true;
        }
    }

    private static AlertDialog buildSimpleDialog(Context context,
            CharSequence title, CharSequence message, CharSequence btn0,
            DialogInterface.OnClickListener listener) {
        return buildDialog(context, title, message, btn0, listener, null, null,
                null, null, null);
    }

    /**
     * A null label skips its button, and a null title, message or cancel listener stays unset.
     * Every dialog gets SearchKeyListener and is shown before it is returned.
     */
    private static AlertDialog buildDialog(Context context,
            CharSequence title, CharSequence msg, CharSequence btn0,
            DialogInterface.OnClickListener listener0, CharSequence btn1,
            DialogInterface.OnClickListener listener1, CharSequence btn2,
            DialogInterface.OnClickListener listener2,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (btn0 != null) {
            builder.setPositiveButton(btn0, listener0);
        }
        if (btn1 != null) {
            builder.setNegativeButton(btn1, listener1);
        }
        if (btn2 != null) {
            builder.setNeutralButton(btn2, listener2);
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.setOnKeyListener(new SearchKeyListener());

        return builder.show();
    }

    private static boolean isDownloading() {
        return downloading;
    }

    private static boolean isUpdating() {
        if (DebugConfig.DEBUG) {
            Log.e(TAG, "isUpdating" + " isDownloading()="
                    + isDownloading() + ",sCheckingUpdate=" + checkingUpdate
                    + ",sIsShowingDownloadErrorDialog=" + errorDialogShowing);
        }
        // An open error dialog counts as updating, so startCheck does nothing until it is
        // dismissed.
        return isDownloading() || checkingUpdate || errorDialogShowing;
    }

    private static boolean isNoAskAgain(Context ctx) {
        return Prefs.getBoolean(ctx,
                "update_is_no_ask_again", false);
    }

    private static int getNoAskAgainVersion(Context ctx) {
        return Prefs.getInt(ctx,
                "update_no_ask_again_version", 0);
    }

    /**
     * A stored code of 0 means nothing is known yet, so the manager's latest update is fetched
     * first. With 12 stored and 10 installed this returns true; if no update is found the code
     * stays 0 and the result is false for any installed code of 0 or more.
     */
    private boolean hasNewerVersion() {
        if (newVersionCode == 0) {
            UpdateInfo info = updateManager.getLatestUpdate();
            if (info != null) {
                storeUpdateInfo(info);
            }
        }
        return newVersionCode > AppUtils.getVersionCode(activityContext);
    }

    /**
     * A null info changes nothing; the size text is formatted from the status map.
     */
    private static void storeUpdateInfo(UpdateInfo info) {
        if (info != null) {
            saveUpdateInfo(info.versionCode, info.versionName,
                    info.description, info.priority, parseApkSize(info.status));
        }
    }

    /**
     * Unlike hasNewerVersion, this always asks the manager, and it overwrites the stored fields
     * when an update is returned.
     */
    public UpdateInfo getLatestAvailableUpdate() {
        UpdateInfo info = updateManager.getLatestUpdate();
        Log.d(TAG, "getLastestAvailableUpdate info is :" + info);
        storeUpdateInfo(info);
        return info;
    }

    /**
     * Sets the shared fields, then saves a flag and the version code using the application's
     * static instance rather than a passed context.
     */
    public static void saveUpdateInfo(int _newVersionCode,
            String _newVersionName, String _description, int _priority,
            String _apkSize) {
        newVersionCode = _newVersionCode;
        versionName = _newVersionName;
        description = _description;
        priority = _priority;
        apkSize = _apkSize;
        setUpdateFlag();
        saveNewVersionCode(newVersionCode);
    }

    /**
     * Writes true under a fixed preference key each time update info is saved.
     */
    public static void setUpdateFlag() {
        Prefs.putBoolean(DXWallpaperApplication.instance,
                "#3", true);
    }

    public static void saveNewVersionCode(int newVersionCode) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "newVersionCode is :" + newVersionCode);
        }
        Prefs.putInt(DXWallpaperApplication.instance,
                "new_version_code", newVersionCode);
    }

    /**
     * Posts the reminder notification if no download runs and shouldAskForUpdate allows it. The
     * text combines the installed version name with the new version name and size from the shared
     * fields. A tap opens the ask screen in a new task with a from-notification extra.
     */
    public static void showUpdateNotification(final Context ctx) {
        if (!isDownloading() && shouldAskForUpdate(ctx.getApplicationContext())) {
            NotificationManager notificationManager = (NotificationManager) ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence title = ctx.getResources().getText(
                    R.string.download_available_notification_tikcer);
            String contentText = ctx.getString(
                    R.string.download_available_notification_text,
                    AppUtils.getVersionName(ctx),
                    versionName, apkSize);

            Notification notification = new Notification();
            notification.icon = R.drawable.notification_icon;
            // Auto-cancel removes it when tapped; ID 3 keeps it apart from notifications 1 and 2,
            // which CancelDownloadListener clears.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = 0;
            notification.defaults = Notification.DEFAULT_VIBRATE
                    | Notification.DEFAULT_LIGHTS;
            notification.tickerText = title;

            Intent intent = new Intent(ctx, DownloadAskActivity.class);
            intent.putExtra("activity_start_from_notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent instead of
            // making another.
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi == null) {
                if (DebugConfig.DEBUG) {
                    Log.i(TAG, "in updateNotification," + "pi=" + pi);
                }
            } else {
                notification.setLatestEventInfo(ctx, title, contentText, pi);
                notificationManager.notify(3, notification);

                // The time is stamped and the event reported only when the notification was
                // actually posted.
                saveLastHandleTime(ctx);
                UpdateManager.getInstance(ctx).reportEvent(
                        "nf");
            }
        }
    }

    @Override
    public void onCheckFailed() {
        logDebug("Network error");
        // Removing before sending leaves at most one pending message per code, so repeated
        // callbacks give one dialog.
        handler.removeMessages(CheckHandler.NETWORK_ERROR);
        handler.sendEmptyMessage(CheckHandler.NETWORK_ERROR);
    }

    @Override
    public void onNewVersion(int newVersionCode, String newVersionName,
            String description, int priority, Map updateStatus) {
        // The size is formatted before saving so the shared apkSize holds display text.
        String size = parseApkSize(updateStatus);

        logDebug("update available, new version code:" + newVersionCode
                + ", new version name:" + newVersionName
                + ", description:" + description + ", priority:" + priority
                + ",apkSize=" + size);

        saveUpdateInfo(newVersionCode, newVersionName, description,
                priority, size);

        // Info is saved before posting, so startDownloadAsk finds the new version code when the
        // message runs.
        handler.removeMessages(CheckHandler.UPDATE_AVAILABLE);
        handler.sendEmptyMessage(CheckHandler.UPDATE_AVAILABLE);
    }

    /**
     * Turns the byte count under update-file-size into megabytes with two decimals: "3145728"
     * gives 3145728 / 1048576 = 3.00, so "3.00M". A null map, a missing or non-numeric value, or a
     * non-string value falls back to "2.00M".
     */
    private static String parseApkSize(Map updateStatus) {
        String size;
        try {
            String apkSize = (String) updateStatus.get("update-file-size");
            size = String.format("%1.2fM", Integer.parseInt(apkSize)
                    / (1024.0f * 1024.0f));
        } catch (Exception e) {
            size = "2.00M";
        }
        return size;
    }

    @Override
    public void onLatestVersion() {
        logDebug("no update");
        handler.removeMessages(CheckHandler.NO_UPDATE);
        handler.sendEmptyMessage(CheckHandler.NO_UPDATE);
    }

    @Override
    public void onDownloadStarted() {
        // Cleared by resetDownloading or CancelDownloadListener; while it is set, asks and
        // reminders are skipped.
        downloading = true;
        logDebug("start to download");
    }

    @Override
    public void onNothingToDownload() {
        logDebug("no update available");
    }

    @Override
    public void onApkNotFound() {
        logDebug("apk not found");
    }

    @Override
    public void onInvalidApk() {
        logDebug("invalid apk");
    }

    @Override
    public void onVersionTooOld() {
        logDebug("version too old");
    }

    @Override
    public void onInstallStarted() {
        logDebug("start to install");
    }

    /**
     * Uses a throwaway checker: when no update is downloaded yet it starts the download, otherwise
     * it asks for installation.
     */
    public static void checkForUpdate(Context context) {
        UpdateChecker checker = new UpdateChecker(context);
        checker.startUpdateCheck();
    }

    /**
     * This instance is registered only when isUpdateDownloaded() returns true.
     */
    private void startUpdateCheck() {
        if (!updateManager.isUpdateDownloaded()) {
            // No listener is passed for the download, so this checker's callbacks are not given to
            // it.
            updateManager.downloadUpdate(null);
        } else {
            updateManager.installUpdate(this);
        }
    }

    public static void resetDownloading() {
        downloading = false;
    }

    /**
     * Shows an error without starting a check if no network is connected. Otherwise it opens the progress
     * dialog before starting.
     */
    public void startCheck() {
        logDebug("in startCheck:" + "isDownloading=" + isDownloading()
                + ",mActivity=" + activityContext + ",isUpdating()="
                + isUpdating());
        // Refuses to start while a download, a check or an error dialog is active. With no network
        // it shows the error at once and no check runs.
        if (isUpdating()) {
            Log.d(TAG, "isUpdating");
        } else if (!NetworkState.isConnected()) {
            checkingUpdate = false;
            showErrorDialog(activityContext.getString(R.string.msg_not_net),
                    activityContext.getString(R.string.msg_network_error));
        } else {
            // May be null if showing failed; the check still starts.
            progressDialog = createProgressDialog();

            try {
                // Set before the call so a second startCheck in the meantime is refused by
                // isUpdating.
                checkingUpdate = true;
                updateManager.checkUpdate(this);
            } catch (Exception e) {
                // A failed start clears the flag so the next startCheck is not refused.
                checkingUpdate = false;
                if (DebugConfig.DEBUG) {
                    Log.e(TAG, "Exception in startCheckBackground");
                }
            }
        }
    }

    /**
     * Drops the context and manager; afterwards startDownloadAsk returns at once and the back
     * handler skips cancelCheck.
     */
    public void release() {
        activityContext = null;
        updateManager = null;
    }
}
