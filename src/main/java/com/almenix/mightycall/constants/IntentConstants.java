/*
 * Defines intent action strings in a single-instance class with no behavior; every value starts
 * with the application package followed by .intent.action. and all eight are distinct.
 */
package com.almenix.mightycall.constants;

public final class IntentConstants {
    public static final int $stable = 0;
    public static final IntentConstants INSTANCE = new IntentConstants();

    public static final String INTENT_ACTION_CALL_OR_VOICEMAIL_READ_STATUS_CHANGED = "com.almenix.mightycall.intent.action.CALL_OR_VOICEMAIL_READ_STATUS_CHANGED";

    public static final String INTENT_ACTION_ENDPOINT_UPDATED = "com.almenix.mightycall.intent.action.ENDPOINT_UPDATED";

    public static final String INTENT_ACTION_LOGGED_OUT = "com.almenix.mightycall.intent.action.LOGGED_OUT";

    public static final String INTENT_ACTION_PLAY_STATUS_CHANGED = "com.almenix.mightycall.intent.action.PLAY_STATUS_CHANGED";

    /**
     * The value ends in CRM_TOKEN_UPDATED rather than TOKEN_UPDATED as the field name reads, so
     * any match by literal string must use the value.
     */
    public static final String INTENT_ACTION_TOKEN_UPDATED = "com.almenix.mightycall.intent.action.CRM_TOKEN_UPDATED";

    public static final String INTENT_ACTION_USER_UPDATED = "com.almenix.mightycall.intent.action.USER_UPDATED";

    /**
     * The two SIM call actions share one prefix and differ only in the last word.
     */
    public static final String INTENT_ACTION_SIM_INCOMING_CALL_RINGING = "com.almenix.mightycall.intent.action.SIM_INCOMING_CALL_RINGING";

    public static final String INTENT_ACTION_SIM_INCOMING_CALL_ANSWERED = "com.almenix.mightycall.intent.action.SIM_INCOMING_CALL_ANSWERED";

    private IntentConstants() {
    }
}
