package com.daldato.wallpaper.alarm;

/**
 * A wake message shown after the given number of days without activity.
 */
public class DayMessage {

    String message;

    int day;
}
