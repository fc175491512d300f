/*
 * Static helpers shared across the app. Screen size and density are read once from the default
 * display's metrics and kept in static fields. Version code and name come from PackageManager and
 * are cached after the first successful lookup; isUpgraded compares the code against a stored
 * preference. Other helpers decode resources without density scaling, size bitmaps for the memory
 * cache, start an APK install, queue wallpaper work on ThreadPool and keep strings in a separate
 * web UI preferences file.
 */
package com.daldato.wallpaper.image;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.daldato.common.util.DebugLog;
import com.daldato.common.util.ThreadPool;
import com.daldato.wallpaper.config.AppConfig;

import java.io.File;

public class AppUtils {

    /**
     * Zero means not yet read: each getter fills its field on first use and returns the stored
     * value afterwards, so later changes to the display metrics are not seen.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float screenDensity = 0;

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    /**
     * 获取屏幕的高度 .
     */
    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 加载大图时避免系统缩放图片
     * 
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap decodeResourceNoScale(Context context, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the bitmap keeps the resource's own pixel size instead of being
        // scaled from the resource folder density to the screen density.
        options.inScaled = false;
        final Resources res = context.getResources();
        final Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // Tagging the bitmap with the display's density makes it draw one pixel per screen pixel,
        // so it is not rescaled when drawn.
        bitmap.setDensity(res.getDisplayMetrics().densityDpi);
        return bitmap;
    }

    public static float getScreenDensity(Context context) {
        if (screenDensity == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            screenDensity = dm.density;
        }
        return screenDensity;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds half up for positive input: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, truncated
        // to 15; 3 dp gives 4.5 + 0.5 = 5.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static int getBitmapByteCount(Bitmap bitmap) {
        // Row bytes times height: a bitmap with 400 bytes per row and 50 rows counts as 20000
        // bytes, the weight BitmapLruCache gives each entry.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * -1 and null mean not fetched yet; a failed lookup leaves them unset, so the next call
     * queries PackageManager again.
     */
    static int cachedVersionCode = -1;
    static String cachedVersionName = null;

    public static int getVersionCode(Context context) {
        if (cachedVersionCode != -1) {
            return cachedVersionCode;
        }

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            cachedVersionCode = pi.versionCode;
            return cachedVersionCode;
        } catch (Exception e) {
            if (AppConfig.debugMode) {
                e.printStackTrace();
            }
        }

        // Any exception lands here after being printed in debug mode only.
        return -1;
    }

    public static String getVersionName(Context context) {
        if (cachedVersionName != null) {
            return cachedVersionName;
        }

        String versionName = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            versionName = info.versionName;
            cachedVersionName = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (AppConfig.debugMode) {
                e.printStackTrace();
            }
        }

        // Only NameNotFoundException is caught; in that case null is returned and nothing is
        // cached.
        return versionName;
    }

    public static String getVersionLabel(Context context) {
        return context.getText(2131230777) + getVersionName(context);
    }

    public static void applyWallpaperAsync(Context context, String path, int resourceId) {
        // Hands path, resource id and context to a WallpaperApplier on ThreadPool and returns
        // before it runs.
        ThreadPool.execute(new WallpaperApplier(path, resourceId, context));
    }

    public static void installApk(Context context, String absolutePath) {
        try {
            File file = new File(absolutePath);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK lets the install screen start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure to start the activity is only logged.
            DebugLog.logError(e.getMessage());
        }
    }

    /**
     * 判断是否是第一次启动该程序
     * 
     * @param context
     * @return
     */
    public static boolean isFirstStart(Context context) {
        // Defaults to true while the key has never been written.
        return Prefs.getBoolean(context, "pref_first_start", true);
    }

    /**
     * 判断是否是程序升级版本，主要用于查看升级情况。
     * 
     * @param context
     * @return
     */
    public static boolean isUpgraded(Context context) {
        // Example: nothing stored gives true; stored 5 with current 7 gives true; stored 7 with
        // current 7 gives false.
        int oldVerCode = Prefs.getInt(context, "old_version_code", -1);
        // 还没有记录旧版本号，则认为是刚安装
        if (oldVerCode == -1) {
            return true;
        } else if (oldVerCode != -1 && oldVerCode < getVersionCode(context)) {
            // 已经记录了旧版本号，且旧版本号小于当前版本号，说明升级了。
            return true;
        }
        return false;
    }

    /**
     * Opened lazily by whichever of the two methods below runs first and reused afterwards; it is
     * a different file from the one Prefs uses.
     */
    static SharedPreferences webUiPreferences;

    public static void saveWebUiString(Context context, String key, String value) {
        if (webUiPreferences == null) {
            webUiPreferences = context.getSharedPreferences("webui_preferences",
                    Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread.
        webUiPreferences.edit().putString(key, value).commit();
    }

    public static String getWebUiString(Context context, String key) {
        if (webUiPreferences == null) {
            webUiPreferences = context.getSharedPreferences("webui_preferences",
                    Context.MODE_PRIVATE);
        }
        // A missing key yields an empty string.
        return webUiPreferences.getString(key, "");
    }

}
