/*
 * Holds only a private log tag constant and declares no methods.
 */
package com.almenix.mightycall.managers;

public final class CallNotificationsManagerKt {
    private static final String TAG = "CallNotificationsMGer";
}
