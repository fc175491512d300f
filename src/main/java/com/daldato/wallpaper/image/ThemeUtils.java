package com.daldato.wallpaper.image;

/**
 * Theme values for notification views.
 */
public class ThemeUtils {

    /**
     * Text colour for custom notification views; 0 keeps the layout's own colours.
     */
    public static int getNotificationTextColor() {
        return 0;
    }
}
