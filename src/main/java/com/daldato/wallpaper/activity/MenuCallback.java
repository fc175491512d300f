/*
 * Bridges an internal menu builder's events to activities. Item selections go to the parent
 * activity under the given panel id, and closing all menus closes that panel on the activity's
 * window.
 */
package com.daldato.wallpaper.activity;

import android.app.Activity;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.SubMenuBuilder;

class MenuCallback implements MenuBuilder.Callback {
    final DXWallpaperActivity activity;
    final Activity parentActivity;
    final int panelId;

    MenuCallback(DXWallpaperActivity activity, Activity parentActivity, int panelId) {
        this.activity = activity;
        this.parentActivity = parentActivity;
        this.panelId = panelId;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (parentActivity == null) {
            // A null parent reports the item as not handled.
            return false;
        } else {
            return parentActivity.onMenuItemSelected(panelId, item);
        }
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing only a nested menu leaves the panel open.
        if (allMenusAreClosing) {
            activity.getWindow().closePanel(panelId);
        }
    }

    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // Returning true reports the submenu selection as handled, with no further action taken.
        return true;
    }

    public void onCloseSubMenu(SubMenuBuilder subMenu) {
    }
}
