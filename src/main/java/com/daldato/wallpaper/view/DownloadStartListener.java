/*
 * Turns a WebView download request into a broadcast addressed to this app's own package. It logs
 * the request, then has the fragment refresh its top bar with the download URL. The intent carries
 * that URL and whether the fragment holds the "silenceInstall" permission.
 */
package com.daldato.wallpaper.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.daldato.web.permission.PermissionChecker;
import com.daldato.common.util.DebugLog;

class DownloadStartListener implements DownloadListener {

    final WebViewFragment fragment;

    DownloadStartListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        DebugLog.trace("onDownloadStart url is :" + url + "\n userAgent is :" + userAgent
                + " contentDisposition is :" + contentDisposition + " mimetype is :"
                + mimetype + " contentLength is :" + contentLength);
        fragment.reportDownload(url);
        // A detached fragment returns a null activity, and that or any other exception while
        // building or sending the intent is only printed, so the download goes unannounced.
        try {
            fragment.getActivity().sendBroadcast(
                    new Intent("android.intent.action.dianxin.DOWNLOAD")
                            .setData(Uri.parse(url))
                            .setPackage(fragment.getActivity().getPackageName())
                            .putExtra("has_permission",
                                    PermissionChecker.hasPermission(fragment, "silenceInstall")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
