/*
 * Shows the update prompt, built from the version name, size and description held in
 * UpdateChecker. onCreate works out whether it was opened from the notification, the menu or
 * elsewhere, and reports a matching event. UpdateChecker.priority decides whether the cancel
 * button and the no-ask-again checkbox appear. launchMarket opens the first installed market that
 * can handle an item's intent, or falls back to UpdateChecker.checkForUpdate. saveChoiceAndFinish
 * stores the checkbox choice with the new version code in Prefs, and onResume and onPause keep
 * UpdateChecker.askDialogShowing true only while this screen is in the foreground.
 */
package com.daldato.wallpaper.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldato.appupdate.MarketItem;
import com.daldato.appupdate.UpdateManager;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.Prefs;

import java.util.List;

/**
 * Dialog to ask if user want to update.
 */
public class DownloadAskActivity extends Activity {

    /**
     * Made visible only when the screen was not opened from the menu and priority is 0;
     * saveChoiceAndFinish counts it only while it is visible.
     */
    private CheckBox noAskAgainCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_dialog);

        // check how the activity was started
        boolean clicked = false;
        boolean fromMenu = false;
        Intent intent = getIntent();
        if (null != intent) {
            // The notification flag is checked first, so the menu flag is read only when that one
            // is absent; each of the three cases reports a different event.
            clicked = intent.getBooleanExtra("activity_start_from_notification", false);
            if (clicked) {
                UpdateManager.getInstance(this).reportEvent("dl-stu");
            } else {
                fromMenu = intent.getBooleanExtra("activity_start_from_menu", false);
                if (fromMenu) {
                    UpdateManager.getInstance(this).reportEvent("dl-ck");
                } else {
                    UpdateManager.getInstance(this).reportEvent("dl-sta");
                }
            }
        }

        String appName = getString(R.string.app_name);
        TextView nameView = (TextView) findViewById(R.id.not_name);
        nameView.setText(R.string.update_new_version);
        TextView contentView = (TextView) findViewById(R.id.not_content);
        String content = getString(R.string.update_download_task_info,
                appName, UpdateChecker.versionName, UpdateChecker.apkSize);
        contentView.setText(content + "\n" + UpdateChecker.description);

        Button buttonConfirm = (Button) findViewById(R.id.not_btn_confirm);
        buttonConfirm.setOnClickListener(new AskConfirmListener(this));
        Button buttonCancel = (Button) findViewById(R.id.not_btn_cancel);
        // Any nonzero priority hides the cancel button, which leaves confirm as the only choice on
        // screen.
        if (UpdateChecker.priority != 0) {
            buttonCancel.setVisibility(View.GONE);
        } else {
            buttonCancel.setOnClickListener(new AskCancelListener(this));
        }
        noAskAgainCheckBox = (CheckBox) findViewById(R.id.check_no_ask_again);

        if (!fromMenu && UpdateChecker.priority == 0) {
            noAskAgainCheckBox.setVisibility(View.VISIBLE);
        }
    }

    final void launchMarket() {

        boolean hasMarket = false;
        // get available market items
        List<MarketItem> markets = UpdateManager.getInstance(this).getMarketItems();
        PackageManager packageManager = getPackageManager();

        for (MarketItem item : markets) {

            if (AppConfig.debugMode) {
                Log.d("DownloadAskActivity",
                        "marketItem intent :" + item.intent);
            }
            List<ResolveInfo> resolveList = packageManager
                    .queryIntentActivities(item.intent, 0);
            // The first market whose intent resolves to an activity is started and the loop stops.
            // If none resolves, the update check runs instead, and the screen finishes either way.
            if (!resolveList.isEmpty()) {
                if (AppConfig.debugMode) {
                    Log.d("DownloadAskActivity", "os has market intent :" + item.intent);
                }
                hasMarket = true;
                UpdateManager.getInstance(this).reportEvent("cm");
                startActivity(item.intent);
                break;
            }
        }

        if (!hasMarket) {
            UpdateChecker.checkForUpdate(this);
        }
        finish();
    }

    final void saveChoiceAndFinish() {

        boolean isNoMoreAskManually = false;
        // A checked box counts only while it is visible, so a hidden box never turns off later
        // prompts.
        if (noAskAgainCheckBox.getVisibility() == View.VISIBLE && noAskAgainCheckBox.isChecked()) {
            isNoMoreAskManually = true;
        }
        saveNoAskPreference(getApplicationContext(), isNoMoreAskManually,
                UpdateChecker.newVersionCode);

        finish();
    }

    private static void saveNoAskPreference(Context context, boolean isNoMoreAskManually,
            int remindVersionCode) {

        final String KEY_IS_NO_MORE_ASK_MANUALLY = "update_is_no_ask_again";
        final String KEY_REMIND_LATER_VERSION_CODE_MANUALLY = "update_no_ask_again_version";
        Prefs.putBoolean(context, KEY_IS_NO_MORE_ASK_MANUALLY, isNoMoreAskManually);
        // The version code is written together with the flag on every save, even when the flag is
        // false.
        Prefs.putInt(context, KEY_REMIND_LATER_VERSION_CODE_MANUALLY, remindVersionCode);
    }

    @Override
    protected void onResume() {

        super.onResume();
        UpdateChecker.askDialogShowing = true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        UpdateChecker.askDialogShowing = false;
    }

    @Override
    public void onBackPressed() {

        // only save the choice when not started from the notification or the menu
        boolean isNeedSave = !(getIntent().getBooleanExtra(
                "activity_start_from_notification", false) || getIntent().getBooleanExtra(
                "activity_start_from_menu", false));
        if (isNeedSave) {
            if (UpdateChecker.priority == 2) {
                if (getIntent().getBooleanExtra("isFromActivity", false)) {
                    setResult(Activity.RESULT_OK,
                            new Intent().putExtra("finishActivity", true));
                    finish();
                }
            } else {
                super.onBackPressed();
                saveChoiceAndFinish();
            }
        } else {
            finish();
        }
    }
}
