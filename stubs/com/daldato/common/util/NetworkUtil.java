// Stand-in for the maker's common network utility (network type, common request params).
package com.daldato.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Network state and the common parameters sent with every server request.
 */
public class NetworkUtil {
    private static Context sContext;

    /** Keeps the application context for the calls that take none. */
    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static Context getContext() {
        return sContext;
    }

    /** The active network, or null. */
    static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The type name of the connected network in lower case ("wifi", "mobile"), its type code
     * when it has no name, or "none". */
    public static String getNetworkType(Context context) {
        init(context);
        NetworkInfo info = getActiveNetwork(sContext);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String name = info.getTypeName();
        return name != null ? name.toLowerCase(Locale.US) : String.valueOf(info.getType());
    }

    public static String getNetworkType() {
        return getNetworkType(null);
    }

    /** The URL-encoded query of the common params: pkg, vn, vc, lc, nt, model, sdk. */
    public static String buildParams(Context context) {
        init(context);
        String vn = "";
        int vc = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vn = pi.versionName;
            vc = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the empty version
        }
        StringBuilder sb = new StringBuilder();
        append(sb, "pkg", context.getPackageName());
        append(sb, "vn", vn);
        append(sb, "vc", String.valueOf(vc));
        append(sb, "lc", Locale.getDefault().toString());
        append(sb, "nt", getNetworkType(context));
        append(sb, "model", Build.MODEL);
        append(sb, "sdk", String.valueOf(Build.VERSION.SDK_INT));
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends the common params to the URL with '?' or '&'. */
    public static String addCommonParams(Context context, String url) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') != -1 ? '&' : '?') + buildParams(context);
    }
}
