package com.daldato.wallpaper.alarm;

/**
 * Parsed reply of the notification server, filled by NotificationScheduler.parseResponse.
 */
public class ServerResponse {

    int errcode;

    long time;

    String id;

    String title;

    String description;

    String icon;

    int action;

    int type;

    long next;

    /** Wake messages sorted by ascending day; null when the reply has none. */
    DayMessage[] wakeMessages;

    long contentModified;

    String statusChannel;

    String statusMessage;

    long modifiedTime;

    int times;
}
