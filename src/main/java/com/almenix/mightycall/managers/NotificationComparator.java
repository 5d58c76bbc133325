/*
 * Orders StatusBarNotification objects by delegating to NotificationFilter.comparePostTime; both
 * arguments are cast, so any other element type throws ClassCastException.
 */
package com.almenix.mightycall.managers;

import android.service.notification.StatusBarNotification;

import java.util.Comparator;

public final class NotificationComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return NotificationFilter.comparePostTime((StatusBarNotification) first, (StatusBarNotification) second);
    }
}
