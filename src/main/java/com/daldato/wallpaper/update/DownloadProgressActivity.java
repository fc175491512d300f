/*
 * Shows a download screen with a progress bar plus hide and cancel buttons, and listens to
 * UpdateManager for progress. It registers itself as a listener at the end of onCreate and
 * unregisters in onDestroy. It also unregisters when a download completes with any code other than
 * 2. The callbacks never touch views; they turn byte counts into a percentage and post messages to
 * ProgressHandler, with what 2 and the percentage in arg1 for progress, and what 1 when finished.
 */
package com.daldato.wallpaper.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.appupdate.DownloadListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;

public class DownloadProgressActivity extends Activity implements DownloadListener {

    private ProgressHandler progressHandler;
    UpdateManager updateManager;
    /**
     * Given a maximum of 100 in onCreate, so the values it receives are whole percentages.
     */
    ProgressBar progressBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.download_progress);
        progressHandler = new ProgressHandler(this);
        updateManager = UpdateManager.getInstance(getApplicationContext());
        String appName = getString(R.string.app_name);
        String content = getString(R.string.task_download_progress, appName);
        TextView nameView = (TextView) findViewById(R.id.not_name);
        nameView.setText(R.string.update_downloading);
        TextView contentView = (TextView) findViewById(R.id.not_content);
        contentView.setText(content);
        progressBar = (ProgressBar) findViewById(R.id.not_progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        Button button = (Button) findViewById(R.id.not_btn_confirm);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.update_hide_notification);
        button.setOnClickListener(new FinishListener(this));
        Button cancelButton = (Button) findViewById(R.id.not_btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.update_cancel_download);
        cancelButton.setOnClickListener(new CancelDownloadListener(this));
        // Registration comes after progressHandler and the views are set up, so callbacks arriving
        // after this point find them ready.
        updateManager.registerListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity goes away so that UpdateManager stops calling into it.
        updateManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(Context context, String filename, long bytesSoFar,
            long totalBytes) {
        if (AppConfig.debugMode) {
            Log.d("DownloadProgressActivity",
                    "downloading is started, " + "filename: " + filename
                            + ", bytes received: " + bytesSoFar
                            + ", total received: " + totalBytes);
        }
        int progress = 0;
        if (totalBytes > 0) {
            // Multiplying first in long arithmetic: 300 of 1200 bytes gives 30000 / 1200 = 25. A
            // total of 0 or less yields 0 instead of dividing by zero.
            progress = (int)(100 * bytesSoFar / totalBytes);
        }
        updateProgress(progress);
    }

    @Override
    public void onUpdateProgress(Context context, long bytesSoFar, long totalBytes) {
        if (AppConfig.debugMode) {
            Log.d("DownloadProgressActivity",
                    "downloading progress updated, bytes received: " + bytesSoFar
                    + ", totalBytes: " + totalBytes);
        }
        // Every progress callback posts a message, so an unknown total posts 0 rather than
        // skipping the update.
        int progress = 0;
        if (totalBytes > 0) {
            progress = (int)(100 * bytesSoFar / totalBytes);
        }
        updateProgress(progress);
    }

    @Override
    public void onDownloadComplete(Context context, String filename, boolean successful,
            int retryAfter, String newLocation, int errorCode) {
        if (AppConfig.debugMode) {
            Log.i("DownloadProgressActivity", "downloading completed, "
                    + "success: " + successful
                    + ", filename: " + filename
                    + ", retryAfter: " + retryAfter
                    + ", newUri: " + newLocation
                    + ", result: " + errorCode);
        }
        // Error code 2 neither posts the finish message nor unregisters, so this activity keeps
        // listening until it is destroyed.
        if (errorCode != 2) {
            // message 1: download finished
            progressHandler.sendEmptyMessage(1);
            updateManager.unregisterListener(this);
        }
    }
    
    private void updateProgress(int progress) {
        // Shared by both progress callbacks; the view change itself is left to ProgressHandler.
        Message msg = new Message();
        // message 2: progress update, arg1 holds the percentage
        msg.what = 2;
        msg.arg1 = progress;
        progressHandler.sendMessage(msg);
    }
    

}
