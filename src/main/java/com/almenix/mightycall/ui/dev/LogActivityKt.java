/*
 * Holds two distinct request codes, so callbacks can tell their results apart, plus a log tag.
 */
package com.almenix.mightycall.ui.dev;

public final class LogActivityKt {

    static final int PERMISSION_REQUEST_CODE = 132;

    static final int WRITE_REQUEST_CODE = 248;

    static final String TAG = "LogActivity";
}
