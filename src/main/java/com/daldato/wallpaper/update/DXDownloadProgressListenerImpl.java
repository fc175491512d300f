/*
 * Turns download callbacks into status-bar notifications: id 1 is the ongoing progress
 * notification and id 2 the error notification. All three callbacks go through
 * showProgressNotification, which records the percentage in the progressPercent field. While
 * downloading, it redraws notification 1. On completion it cancels notification 1 and then starts
 * installing the update, posts an error notification, or only logs. The NotificationManager is
 * fetched from the first context seen and then reused, and a new start clears any leftover error
 * notification.
 */
package com.daldato.wallpaper.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.daldato.appupdate.DownloadListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.ThemeUtils;

public class DXDownloadProgressListenerImpl implements DownloadListener {
	private NotificationManager notificationManager;
	/**
	 * The last percentage shown; onDownloadComplete passes it back in so the final call keeps the
	 * latest value.
	 */
	private int progressPercent;

	/** 
	 * called before downloading
	 */
	@Override
	public void onDownloadStart(Context context, String filename, long bytesReceived,
			long totalBytes) {
		if (AppConfig.debugMode) {
			Log.v("DXDownloadProgressListenerImpl", "onDownloadStart, bytesSoFar:"
					+ bytesReceived + ", totalBytes:" + totalBytes);
		}
		int progressPercent = 0;
		if (totalBytes > 0) {
			// Multiplying before dividing keeps long precision: 512000 of 2048000 bytes gives
			// 51200000 / 2048000 = 25. When the total is unknown (0 or less), the start shows 0%.
			progressPercent = (int) (100 * bytesReceived / totalBytes);
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// clear the error notification if exists
		notificationManager.cancel(2);
		
		showProgressNotification(context, progressPercent, false, false, 0);
	}

	/**
	 * called during downloading to report current downloading status
	 */
	@Override
	public void onUpdateProgress(Context context, long bytesSoFar, long totalBytes) {
		if (AppConfig.debugMode) {
			Log.v("DXDownloadProgressListenerImpl", "onUpdateProgress, bytesSoFar:"
					+ bytesSoFar + ", totalBytes:" + totalBytes);
		}
		int progressPercent = this.progressPercent;
		// The notification is redrawn only when both the total and the byte count are positive;
		// otherwise nothing is shown and the stored percentage stays as it was.
		if (totalBytes > 0 && bytesSoFar > 0) {
			progressPercent = (int) (100 * bytesSoFar / totalBytes);
			showProgressNotification(context, progressPercent, false, false, 0);
		}
	}

	/**
	 * called after downloading, success or not
	 */
	@Override
	public void onDownloadComplete(Context context, String filename, boolean successful,
			int retryAfter, String newLocation, int errorCode) {
		if (AppConfig.debugMode) {
			Log.v("DXDownloadProgressListenerImpl",
					("onDownloadComplete, filename:" + filename
							+ ",success:" + successful
							+ ", retryAfter:" + retryAfter
							+ ", newUri:" + newLocation
							+ ", result:" + errorCode));
		}
		showProgressNotification(context, this.progressPercent, true,
				successful, errorCode);
		// showProgressNotification has already reset the download state; for any code other than 2
		// it is reset a second time here.
		if (errorCode != 2) {
			UpdateChecker.resetDownloading();
		}
	}

	private void showProgressNotification(Context context, int progressPercent,
			boolean downloadEnd, boolean success, int errorCode) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		this.progressPercent = progressPercent;
		if (downloadEnd) {
			// dismiss download progress notification
			notificationManager
					.cancel(1);
			UpdateChecker.resetDownloading();
			if (success) {
				UpdateManager.getInstance(context.getApplicationContext()).installUpdate(null);
			} else if (errorCode != 1) {
				showErrorNotification(context, errorCode);
			} else {
				if (AppConfig.debugMode) {
					Log.e("DXDownloadProgressListenerImpl", "download error:result="
							+ errorCode);
				}
			}
		} else {
			UpdateChecker.downloading = true;
			String title = context.getString(R.string.task_download_progress,
					context.getString(R.string.app_name));
			Intent i = new Intent(context, DownloadProgressActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			RemoteViews progressView = new RemoteViews(context.getPackageName(),
					R.layout.notification_progress_view);
			progressView.setImageViewResource(R.id.notification_icon, R.drawable.icon_notification);
			progressView.setTextViewText(R.id.not_name, title);
			progressView.setTextViewText(R.id.not_progress, progressPercent + "%");
			progressView.setProgressBar(R.id.not_progressBar, 100,
					progressPercent, false);
			// A color of 0 means no override, so the layout's own text colors are kept.
			int color = ThemeUtils.getNotificationTextColor();
			if (color != 0) {
				progressView.setTextColor(R.id.not_name, color);
				progressView.setTextColor(R.id.not_progress, color);
			}
			notification.icon = R.drawable.icon_notification;
			notification.when = 0;
			// An ongoing notification cannot be dismissed by the user; it is removed only by
			// cancel(1) when the download ends.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = 0;
			notification.sound = null;
			notification.vibrate = null;
			notification.contentIntent = contentIntent;
			notification.tickerText = title;
			notification.contentView =progressView;
			notificationManager.notify(
					1,
					notification);
		}
	}

	private void showErrorNotification(Context context, int errorCode) {
		if (AppConfig.debugMode) {
			Log.v("DXDownloadProgressListenerImpl", "showDownloadErrorNotification,  result:"
					+ errorCode);
		}
		String content = null;
		// Codes 7, 3 and 9 share the network message, 4 and 5 the storage message, 6 the HTTP
		// message and 2 the already-existing message; any other code gets the generic error text.
		switch (errorCode) {
		case 7:
		case 3:
		case 9:
			content = context.getString(R.string.update_network_error);
			break;
		case 4:
		case 5:
			content = context.getString(R.string.update_sdcard_error);
			break;
		case 6:
			content = context.getString(R.string.update_http_error);
			break;
		case 2:
			content = context.getString(R.string.update_apk_existed_error);
			break;
		default:
			content = context.getString(R.string.update_other_error);
			break;
		}
		if (AppConfig.debugMode) {
			Log.e("DXDownloadProgressListenerImpl", "download error:result=" + errorCode);
		}
		Intent i = new Intent(context, DXWallpaperActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				0);
		String title = context.getString(R.string.update_download_error);
		Notification notification = new Notification(
				R.drawable.icon_notification, title, 0);
		// Auto-cancel removes the error notification once it is tapped, and the tap opens
		// DXWallpaperActivity in a new task.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, content, contentIntent);
		notificationManager.notify(2,
				notification);
	}
}
