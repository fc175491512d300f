/*
 * Main settings screen: it shows whether an account is bound, offers an update check, a one-key
 * shortcut and sign-out, and marks the update entry when a newer version code is stored. onCreate
 * has to run first, since the click handlers and the preference listener use the preference fields
 * and list view it sets. The activity registers itself for shared preference changes so that a
 * new_version_code written while the screen is open still marks the entry; onDestroy unregisters
 * it and releases the update checker.
 */
package com.daldato.wallpaper.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.daldato.wallpaper.DXWallpaperApplication;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.AppUtils;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.update.UpdateChecker;
import com.daldato.wallpaper.view.NewStateListView;

public class WallpaperSettingsActivity extends PreferenceActivity implements
        OnSharedPreferenceChangeListener {

    private PreferenceScreen checkUpdatePref;
    private PreferenceScreen unregisterPref;
    private PreferenceScreen oneKeySwitchPref;
    private UpdateChecker updateChecker;
    private SharedPreferences prefs;

    NewStateListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);

        addPreferencesFromResource(R.xml.settings);

        PreferenceScreen ps = getPreferenceScreen();

        // Looked up before setAccountState, which writes to this entry.
        unregisterPref = (PreferenceScreen) ps
                .findPreference("settings_unregister_account");
        String token = AppUtils.getWebUiString(this, "sina_token");
        // An empty token means no account is bound; a null token goes to the bound branch, since
        // equalsIgnoreCase(null) is false.
        if ("".equalsIgnoreCase(token)) {
            setAccountState(false);
        } else {
            setAccountState(true);
        }

        checkUpdatePref = (PreferenceScreen) ps
                .findPreference("settings_check_update");
        updateChecker = new UpdateChecker(this);

        listView = (NewStateListView) getListView();
        listView.setPreferenceScreen(ps);

        int newVersionCode = Prefs.getInt(this, "new_version_code",
                0);

        // The entry is marked only when the stored code is above the installed one and
        // settings_check_update (default true) is set: stored 12 against installed 11 marks it,
        // while the default 0 never does.
        if (newVersionCode > AppUtils.getVersionCode(this)) {
            if (Prefs.getBoolean(this, "settings_check_update", true)) {
                if (listView.markChecked("settings_check_update")) {
                }
            }
        }

        // The summary is the current-version label followed by the version name.
        checkUpdatePref.setSummary(getText(R.string.current_version)
                + AppUtils.getVersionName(this));

        oneKeySwitchPref = (PreferenceScreen) ps
                .findPreference("one_key_switch_wallpaper");

        prefs = Prefs.getPrefs(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Bound: the entry is enabled and the stored sina_account is formatted into its summary.
     * Unbound: it is disabled with the opened_account summary. Also called by the sign-out confirm
     * handler.
     */
    void setAccountState(boolean bind) {
        if (bind) {
            unregisterPref.setEnabled(true);
            String account = AppUtils.getWebUiString(this, "sina_account");
            unregisterPref.setSummary(getString(R.string.unregister_account,
                    account));
        } else {
            unregisterPref.setEnabled(false);
            unregisterPref.setSummary(R.string.opened_account);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Update and one-key clicks are consumed here and return true; every other preference,
        // including the unregister entry after its dialog opens, goes on to the default handling.
        if (preference == checkUpdatePref) {
            updateChecker.startCheck();
        } else if (preference == oneKeySwitchPref) {
            Toast.makeText(this, R.string.add_oneklick_done,
                    Toast.LENGTH_SHORT).show();
            DXWallpaperApplication
                    .addOneKeyShortcut(getApplicationContext());
        } else {
            if (preference == unregisterPref) {
                showUnregisterDialog(this);
            }

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return true;
    }

    /**
     * The confirm button clears the token and disables the entry; the cancel button only dismisses
     * the dialog.
     */
    private void showUnregisterDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_sign_out_title)
                .setMessage(R.string.dialog_sign_out_message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.dialog_sign_out_ok, new SignOutConfirmListener(this, context))
                .setNegativeButton(R.string.dialog_sign_out_cancel, new SignOutCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are assigned late in onCreate, so each is checked before use.
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        if (updateChecker != null) {
            updateChecker.release();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        if (AppConfig.debugMode) {
            Log.d("WallpaperSettingsActivity", "onSharedPreferenceChanged key is :" + key);
        }
        // Only new_version_code changes matter. The entry is marked only when it is not already
        // checked (getCheckedPosition gives -1) and the new code is above the installed one;
        // unlike onCreate, the settings_check_update flag is not read here.
        if ("new_version_code".equals(key)) {
            int newVersionCode = Prefs.getInt(this,
                    "new_version_code", 0);

            if (newVersionCode > AppUtils.getVersionCode(this)) {
                if (listView.getCheckedPosition("settings_check_update") == -1) {
                    if (listView.markChecked("settings_check_update")) {
                    }
                }
            }
        }
    }
}
