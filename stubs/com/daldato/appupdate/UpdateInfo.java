// Stand-in for the update SDK's update info, read from the update descriptor.
package com.daldato.appupdate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One update; status holds "update-file-size".
 */
public class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final int priority;
    public final String description;
    public final Map status = new HashMap();
    public final String apkUrl;

    UpdateInfo(JSONObject json) {
        versionCode = json.optInt("versionCode");
        versionName = json.optString("versionName");
        priority = json.optInt("priority");
        description = json.optString("description");
        status.put("update-file-size", String.valueOf(json.optLong("size")));
        apkUrl = json.optString("apkUrl");
    }

    @Override
    public String toString() {
        return "UpdateInfo[" + versionCode + ", " + versionName + ", " + apkUrl + "]";
    }
}
