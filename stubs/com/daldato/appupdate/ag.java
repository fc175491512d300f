// Stand-in for the update SDK's (obfuscated) update info, read from the update descriptor.
package com.daldato.appupdate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One update: a version code, b version name, c priority, d description, e status map
 * ("update-file-size"), f APK URL.
 */
public class ag {
    public final int a;
    public final String b;
    public final int c;
    public final String d;
    public final Map e = new HashMap();
    public final String f;

    ag(JSONObject json) {
        a = json.optInt("versionCode");
        b = json.optString("versionName");
        c = json.optInt("priority");
        d = json.optString("description");
        e.put("update-file-size", String.valueOf(json.optLong("size")));
        f = json.optString("apkUrl");
    }

    @Override
    public String toString() {
        return "ag[" + a + ", " + b + ", " + f + "]";
    }
}
