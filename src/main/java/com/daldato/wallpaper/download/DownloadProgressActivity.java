/*
 * Shows a dialog with a progress bar for one download; the ongoing notification opens it with the
 * URL as intent data and the id and file name as extras. While resumed it registers itself as the
 * receiver's single static listener. The download observers call it back, and it forwards those
 * callbacks through a ProgressHandler so the bar changes on the thread that created it. A finish
 * callback for its URL closes the dialog, and the hide and cancel buttons are wired to separate
 * listener classes.
 */
package com.daldato.wallpaper.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.wallpaper.R;

public class DownloadProgressActivity extends Activity implements DownloadListener {

    private String url;

    private ProgressHandler handler;

    ProgressBar progressBar;

    /**
     * Stays -1 when the extra is missing; cancelDownload treats a negative id as nothing to
     * cancel.
     */
    int downloadId = -1; 

    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_progress_dialog);
        url = getIntent().getDataString();
        downloadId = getIntent().getIntExtra("_id", -1);
        // Created here on the main thread, so its messages are handled on the UI thread.
        handler = new ProgressHandler(this);
        String title = getString(R.string.downloading_info, getIntent().getStringExtra("title"));
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.downloading);
        TextView infoView = (TextView) findViewById(R.id.tv2);
        infoView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        Button hideButton = (Button) findViewById(R.id.b1);
        hideButton.setVisibility(View.VISIBLE);
        hideButton.setText(R.string.hide);
        hideButton.setOnClickListener(new CloseClickListener(this));

        Button cancelButton = (Button) findViewById(R.id.b2);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Clearing the static reference while paused stops callbacks from reaching a dialog that
        // is not in front.
        DownloadReceiver.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        DownloadReceiver.setListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Points the open dialog at another download; the progress bar keeps its current value
        // until the next update for the new URL.
        this.url = intent.getDataString();
        String title = intent.getStringExtra("title");
        downloadId = intent.getIntExtra("_id", -1);
        String info = getString(R.string.downloading_info, title);
        TextView infoView = (TextView) findViewById(R.id.tv2);
        infoView.setText(info);
    }

    private void updateProgress(int progress) {
        Message msg = new Message();
        msg.what = ProgressHandler.WHAT_PROGRESS_UPDATE;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(String url, int progress) {
        // Callbacks arrive for every tracked download, so only those whose URL equals the one
        // shown move the bar.
        if (resumed && this.url != null && this.url.equals(url)) {
            updateProgress(progress);
        }
    }

    @Override
    public void onDownloadFinished(String url, boolean success) {
        // Unlike progress, this is not gated on resumed; the listener is only set while resumed
        // anyway.
        if (this.url != null && this.url.equals(url)) {
            handler.sendEmptyMessage(ProgressHandler.WHAT_DOWNLOAD_FINISHED);
        }
    }
}
