/*
 * Identifies a posted status bar notification by package and id, while ordering notifications by
 * post time. Equality and hashing use only package and id, and comparison uses only post time, so
 * two equal entries can still compare as unequal.
 */
package com.velrobex.model;

import android.service.notification.StatusBarNotification;

public class NotificationInfo implements Comparable {
    private final String packageName;
    private final int id;
    private final long postTime;

    public NotificationInfo(StatusBarNotification sbn) {
        this.packageName = sbn.getPackageName();
        this.id = sbn.getId();
        this.postTime = sbn.getPostTime();
    }

    public int comparePostTime(NotificationInfo notification) {
        // Returns the sign of the difference rather than casting the long to int, which could flip
        // or lose the sign for large gaps.
        long difference = postTime - notification.postTime;
        if (difference < 0) {
            return -1;
        } else if (difference > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public long getPostTime() {
        return postTime;
    }

    @Override
    public int compareTo(Object another) {
        return comparePostTime((NotificationInfo) another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotificationInfo that = (NotificationInfo) o;
        return id == that.id && packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return 31 * packageName.hashCode() + id;
    }
}
