/*
 * String constants for journal items, naming call origins, call end states, item types and
 * workflow states, plus a log tag.
 */
package com.almenix.mightycall.ui.journal;

public final class JournalItemViewModelKt {
    /**
     * Only the two origin constants are public; all the others are private to this class.
     */
    public static final String ORIGIN_OUTBOUND = "outbound";
    public static final String ORIGIN_INBOUND = "inbound";
    private static final String ORIGIN_CALLBACK = "callback";
    private static final String STATE_CONNECTED = "connected";
    private static final String STATE_MISSED = "missed";
    private static final String STATE_NO_ANSWER = "noAnswer";
    private static final String STATE_DROPPED = "dropped";
    private static final String STATE_VOICEMAIL = "voiceMail";
    private static final String TYPE_CALL = "call";
    private static final String TYPE_MESSAGE = "message";
    private static final String TYPE_MESSAGE_THREAD = "messageThread";
    private static final String TAG = "JournalItemViewModel";
    /**
     * The workflow state texts match the request-status filter labels Open and Resolved.
     */
    private static final String WORK_FLOW_STATE_OPEN = "Open";
    private static final String WORK_FLOW_STATE_RESOLVED = "Resolved";
}
