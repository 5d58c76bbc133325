/*
 * Holds only two private string constants and no methods.
 */
package com.almenix.mightycall.managers;

public final class NotificationHelperKt {
    private static final String TAG = "NotificationHelper";
    private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
}
