/*
 * Checks that posting through NotificationFilter holds the shown notifications at twenty, with the
 * twenty-first removing the one posted earliest. The clock is set before each post so the posting
 * times are known.
 */
package com.almenix.mightycall.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationFilterTest {

    @Test
    public void withTwentyShowingTheOldestGivesWayToTheNewOne() {
        Context context = ApplicationProvider.getApplicationContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A notification must name an existing channel, so channel c is created before any post.
        manager.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationFilter filter = new NotificationFilter();

        // ids 1..20, posted a second apart, so id 1 is the oldest
        for (int id = 1; id <= 20; id++) {
            // Each post gets its own time: id 1 at 1,001,000 ms and id 20 at 1,020,000 ms, so id 1
            // is the earliest.
            SystemClock.setCurrentTimeMillis(1_000_000L + id * 1000L);
            filter.notifyCheckingMaxCount(manager, id, notification(context));
        }
        assertEquals(20, ids(manager).size());

        // The twenty-first post comes at 1,100,000 ms, later than all twenty; with the limit
        // reached, id 1 must go and id 2, now the earliest, must stay.
        SystemClock.setCurrentTimeMillis(1_100_000L);
        filter.notifyCheckingMaxCount(manager, 21, notification(context));

        Set<Integer> ids = ids(manager);
        assertEquals(20, ids.size());
        assertFalse(ids.contains(1));
        assertTrue(ids.contains(2));
        assertTrue(ids.contains(21));
    }

    private static Notification notification(Context context) {
        return new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("t").build();
    }

    private static Set<Integer> ids(NotificationManager manager) {
        Set<Integer> ids = new HashSet<>();
        // Ids come from what the manager reports as active, so a removed notification no longer
        // counts.
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            ids.add(n.getId());
        }
        return ids;
    }
}
