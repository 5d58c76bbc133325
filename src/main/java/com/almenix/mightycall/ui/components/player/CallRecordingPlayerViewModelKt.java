/*
 * Holds only the log tag for the call recording player view model.
 */
package com.almenix.mightycall.ui.components.player;

public final class CallRecordingPlayerViewModelKt {
    private static final String TAG = "CallRecordingPlayerViewModel";
}
