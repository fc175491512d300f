/*
 * Plain holder pairing a name with a count, used as the element type of NotifyRecord's items.
 */
package com.daldato.wallpaper.alarm;

public class AlarmItem {

	String name;

	int count;
}
