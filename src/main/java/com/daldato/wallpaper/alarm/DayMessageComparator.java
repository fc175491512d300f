/*
 * Orders DayMessage objects by ascending day, so parseResponse's wake messages start with the
 * smallest day.
 */
package com.daldato.wallpaper.alarm;

import java.util.Comparator;

final class DayMessageComparator  implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareDays((DayMessage)o1,(DayMessage)o2);
    }

    public int compareDays(DayMessage s1, DayMessage s2) {
        return s1.day - s2.day;
    }
}
