/*
 * Posts notifications while keeping the active count in check. With 20 or more already active, the
 * one sorted first by the comparator is cancelled before the new one is posted. A
 * NullPointerException from notify is logged instead of thrown, and a null manager does nothing.
 */
package com.almenix.mightycall.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.almenix.mightycall.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class NotificationFilter {
    public static final int $stable = 0;
    private final String TAG = "NotificationFilter";
    private final Comparator<StatusBarNotification> compareNotificationByPostTime = new NotificationComparator();

    /**
     * An earlier post time sorts first and equal times tie. Comparing with < and == rather than
     * subtracting keeps the sign correct for any long values.
     */
    static int comparePostTime(StatusBarNotification o1, StatusBarNotification o2) {
        long a1 = o1.getPostTime();
        long a2 = o2.getPostTime();
        if (a1 < a2) {
            return -1;
        } else {
            return a1 == a2 ? 0 : 1;
        }
    }

    private final void deleteOldNotifications(NotificationManager notificationManager) {
        StatusBarNotification[] activeNotificationsArray = notificationManager.getActiveNotifications();
        // Only one notification is removed per call: with 20 active, one is cancelled before the
        // new post; with 19, nothing is cancelled. Tag and id are both passed because a
        // notification posted with a tag is matched only by that pair.
        if (activeNotificationsArray.length >= 20) {
            ArrayList activeNotifications = new ArrayList();
            Collections.addAll(activeNotifications, activeNotificationsArray);

            Comparator comparator = this.compareNotificationByPostTime;
            Collections.sort(activeNotifications, comparator);

            notificationManager.cancel(((StatusBarNotification) activeNotifications.get(0)).getTag(),
                    ((StatusBarNotification) activeNotifications.get(0)).getId());
        }

    }

    private static void getTAG$annotations() {
    }

    public final void notifyCheckingMaxCount(NotificationManager manager, int notificationId, Notification notification) {
        if (manager != null) {
            this.deleteOldNotifications(manager);
            try {
                manager.notify(notificationId, notification);
            } catch (NullPointerException npe) {
                String tag = this.TAG;
                StringBuilder message = new StringBuilder("NPE manager=");
                message.append(manager);
                message.append(" notification=");
                message.append(notification);
                message.append(" id=");
                message.append(notificationId);
                Log.d(tag, message.toString());
            }
        }
    }
}
