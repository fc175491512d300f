package com.daldato.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * Represents an item in the list of installed applications, for the purpose of
 * the list adapter to display properly the information.
 *
 */
public class AppInfo {
    /**
     * Display label.
     */
    public CharSequence label;

    /**
     * Icon to be displayed.
     */
    public Drawable icon;

    /**
     * Package name.
     */
    public String packageName;

    /**
     * Class component name.
     */
    public String className;

    /**
     * Extra information that will be added to the intent to launch the
     * application.
     */
    public Bundle extras;

    /**
     * Icon drawable scaler.
     */
    protected static DrawableScaler iconScaler = null;

    /**
     * Returns the global icon drawable scaler. Initialized at first request.
     */
    protected DrawableScaler getIconScaler(Context context) {
        // Created once and shared; the first context's icon size and display metrics apply to all
        // later icons.
        if (iconScaler == null) {
            Resources resources = context.getResources();
            int size = (int) resources.getDimension(android.R.dimen.app_icon_size);
            iconScaler = new DrawableScaler(size, size, resources.getDisplayMetrics());
        }

        return iconScaler;
    }

    /**
     * Constructs an AppInfo from a ResolveInfo instance.
     *
     * @param manager The PackageManager in order to retrieve information from
     *            ResolveInfo.
     * @param info The ResolveInfo instance.
     */
    public AppInfo(Context context, PackageManager manager, ResolveInfo info) {
        this.label = info.loadLabel(manager);
        // Falls back to the activity class name when no label loads.
        if (this.label == null && info.activityInfo != null) {
            this.label = info.activityInfo.name;
        }
        // Icons are fitted to the system app icon size, and a null icon becomes an empty
        // placeholder.
        this.icon = getIconScaler(context).scale(info.loadIcon(manager));
        this.packageName = info.activityInfo.applicationInfo.packageName;
        this.className = info.activityInfo.name;
    }

    /**
     * Creates a new Intent from the original intent and add extra information
     * provided by this AppInfo component.
     */
    Intent createLaunchIntent(Intent intent) {
        // Works on a copy, so the intent passed in is never changed.
        Intent result = new Intent(intent);

        // Extras are added only when a concrete component is set.
        if (packageName != null && className != null) {
            result.setClassName(packageName, className);

            if (extras != null) {
                result.putExtras(extras);
            }
        } else {
            // With no component, the result becomes a create-shortcut request named after the
            // label.
            result.setAction(Intent.ACTION_CREATE_SHORTCUT);
            result.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.label);
        }

        return result;
    }
}
