/*
 * Plain data holder for one notification entry: its text, items, link, image paths, size, time
 * window and status.
 */
package com.daldato.wallpaper.alarm;

public class NotifyRecord {

	long id;

	int type;

	long time;

	String title;

	String summary;

	String author;

	AlarmItem[] items;

	String url;

	String imagePath;

	String thumbPath;

	int width;

	int height;

	long startTime;

	long endTime;

	int status;
}
