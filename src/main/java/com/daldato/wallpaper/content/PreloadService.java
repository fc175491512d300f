/*
 * Runs as a started service that asks the preload manager to download the home page. The URL is
 * the configured wallpaper URL with common parameters added. On creation it tries to enter the
 * foreground with an empty notification through a reflective call to startForeground. It relies on
 * ServiceStopper to stop it once the preload reports success.
 */
package com.daldato.wallpaper.content;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.daldato.common.util.NetworkUtil;
import com.daldato.wallpaper.DXWallpaperApplication;
import com.daldato.wallpaper.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Background service that preloads the wallpaper home page
 */
public class PreloadService extends Service {
    /**
     * Parameter types of {@link Service#startForeground}, looked up by reflection
     */
    private static final Class[] startForegroundParams = new Class[] {int.class, Notification.class};

    private Object[] foregroundArgs = new Object[2];
    private Method startForegroundMethod;
    private int foregroundId = 111111111;

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundCompat(foregroundId, new Notification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppConfig.debugMode)
            Log.d("DXHOT3", "preloadHomePage url is :" + NetworkUtil.addCommonParams(DXWallpaperApplication.instance, AppConfig.wallpaperUrl));

        // Each start command requests a preload; if one is already running, startPreload ignores
        // it and this ServiceStopper is never called.
        PreloadManager.getInstance(this).preload(NetworkUtil.addCommonParams(DXWallpaperApplication.instance, AppConfig.wallpaperUrl), new ServiceStopper(this));
        
        return super.onStartCommand(intent, flags, startId);
    }

    void startForegroundCompat(int id, Notification notification) {
        // If we have the startForeground API, then use it.
        if (startForegroundMethod == null) {
            try {
                // The method found here is cached in the field, so later calls skip the lookup.
                startForegroundMethod = getClass().getMethod("startForeground", startForegroundParams);
            } catch (NoSuchMethodException e) {
                // startForeground is not available.
            }
        }
        if (startForegroundMethod != null) {
            foregroundArgs[0] = Integer.valueOf(id);
            foregroundArgs[1] = notification;
            try {
                // Errors raised inside startForeground or access failures are swallowed, leaving
                // the service running without foreground status.
                startForegroundMethod.invoke(this, foregroundArgs);
            } catch (InvocationTargetException e) {
                // ignored
            } catch (IllegalAccessException e) {
                // ignored
            }
        }
    }

}
