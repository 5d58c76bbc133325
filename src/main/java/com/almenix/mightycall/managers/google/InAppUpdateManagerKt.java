/*
 * Holds two private constants: a flexible-update request code and a log tag.
 */
package com.almenix.mightycall.managers.google;

public final class InAppUpdateManagerKt {
    private static final int IN_APP_UPDATE_FLEXIBLE_REQUEST_CODE = 324;
    private static final String TAG = "InAppUpdateManager";
}
