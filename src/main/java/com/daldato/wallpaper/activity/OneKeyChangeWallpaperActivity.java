package com.daldato.wallpaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.daldato.downloadmgr.DownloadItem;
import com.daldato.downloadmgr.DownloadManager;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.Prefs;

import java.io.File;
import java.util.ArrayList;

/**
 * Started by the one-key shortcut: sets the next wallpaper of the device's list, or offers to go
 * to the main screen when there is none.
 */
public class OneKeyChangeWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList items = loadItems();
        if (items.size() > 0) {
            // The index of the last wallpaper set is kept, so each start moves one step on.
            int next = (Prefs.getInt(this, "onekey_index", -1) + 1) % items.size();
            Prefs.putInt(this, "onekey_index", next);
            AppUtils.applyWallpaperAsync(getApplicationContext(), ((DownloadItem) items.get(next)).path, 0);
            Toast.makeText(this, R.string.wallpaper_set_wallpaper, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.you_have_no_downloaded_wallpaper)
                    .setPositiveButton(R.string.label_ok, new ConfirmDialogListener(this))
                    .setNegativeButton(R.string.cancel, new CancelDialogListener(this))
                    .setOnCancelListener(new ExitOnCancelListener(this))
                    .show();
        }
    }

    /**
     * The same list as the wallpaper grid: downloaded images whose files exist, then the images
     * found on storage.
     */
    private ArrayList loadItems() {
        ArrayList items = new ArrayList();
        ArrayList downloaded = DownloadManager.getInstance().getDownloadedItems(4);
        if (downloaded != null) {
            for (Object obj : downloaded) {
                String path = ((DownloadItem) obj).path;
                if (path != null && new File(path).exists()) {
                    items.add(obj);
                }
            }
        }
        if (AppUtils.isExternalStorageMounted()) {
            WallpaperManagerActivity.scanWallpapers(items);
        }
        return items;
    }

    void saveCheckTime() {
        Prefs.putLong(this, "onekey_check_time", System.currentTimeMillis());
    }

    void backToMain() {
        Intent intent = new Intent(this, DXWallpaperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
