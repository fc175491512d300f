// Stand-in for the maker's web SDK permission checker (com.daldato.web.permission.PermissionChecker).
package com.daldato.web.permission;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.daldato.web.fragment.BaseWebViewFragment;

/**
 * Tells whether the page of a web fragment was granted a permission (e.g. "silenceInstall").
 */
public final class PermissionChecker {
    /**
     * Key in the host's default preferences under which the granted permissions are kept.
     */
    public static final String KEY = "pref_home_page_permission";

    private PermissionChecker() {
    }

    /**
     * Returns the granted permissions as stored by the host, or null.
     */
    public static String load(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
    }

    /**
     * True if name is among the fragment's granted permissions (a list such as "a,b" or a JSON
     * array of names).
     */
    public static boolean hasPermission(Fragment fragment, String name) {
        String granted = fragment instanceof BaseWebViewFragment
                ? ((BaseWebViewFragment) fragment).getPermissions() : null;
        if (granted != null) {
            for (String p : granted.split("[^\\w.]+")) {
                if (p.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
