/*
 * Records which MenuItem sits at which row and column of a CustomIconMenuView, so dispatchDraw can
 * place a highlight over that cell.
 */
package com.daldato.wallpaper.view;

import android.view.MenuItem;

/**
 * custom icon menu slot 
 */
class MenuItemSlot {

    int column;
    int row;
    MenuItem menuItem;
    final CustomIconMenuView menuView;
     
    public MenuItemSlot(CustomIconMenuView menuView, MenuItem menuItem, int row, int col) {
        this.menuView = menuView;
        this.menuItem = menuItem;
        this.row = row;
        this.column = col;
    }
}
