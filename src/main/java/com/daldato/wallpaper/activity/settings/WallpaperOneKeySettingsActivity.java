/*
 * Preference screen where one entry is handled directly: tapping create_shortcut asks the
 * application to add its one-key shortcut and consumes the click, while every other click goes to
 * the default handling. It uses the shared settings_main layout, whose list is a NewStateListView
 * given the preference screen.
 */
package com.daldato.wallpaper.activity.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.daldato.wallpaper.DXWallpaperApplication;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.view.NewStateListView;

public class WallpaperOneKeySettingsActivity extends PreferenceActivity {

    private PreferenceScreen createShortcutPref;
    private NewStateListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);

        addPreferencesFromResource(R.xml.onekey_settings);

        PreferenceScreen ps = getPreferenceScreen();

        // Kept so the click handler can recognise the entry by identity.
        createShortcutPref = (PreferenceScreen) ps
                .findPreference("create_shortcut");

        listView = (NewStateListView) getListView();
        listView.setPreferenceScreen(ps);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference == createShortcutPref) {
            DXWallpaperApplication
                    .addOneKeyShortcut(getApplicationContext());
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
