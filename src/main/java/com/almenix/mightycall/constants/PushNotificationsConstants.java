/*
 * Holds string constants in a single-instance class with no behavior; all values are distinct, so
 * any two can be told apart by equality, and most carry a PUSH. or notification_action_ prefix.
 */
package com.almenix.mightycall.constants;

public final class PushNotificationsConstants {
    public static final int $stable = 0;
    public static final PushNotificationsConstants INSTANCE = new PushNotificationsConstants();

    public static final String FROM_INCOMING_CALL_ACTIVITY = "PUSH.FROM_INCOMING_CALL";

    public static final String FROM_NOTIFICATION = "PUSH.FROM_NOTIFICATION";

    public static final String FROM_NOTIFICATION_ACTION = "PUSH.FROM_NOTIFICATION_ACTION";

    /**
     * Unlike the other FROM_ constants, this value has no PUSH. prefix.
     */
    public static final String FROM_FAILED_PAYMENT = "FROM_FAILED_PAYMENT";

    public static final String SERVER_ADDRESS = "PUSH.SERVER_ADDRESS";

    public static final String NOTIFICATION_ACTION_KEY = "notification_action_key";

    public static final String NOTIFICATION_ACTION_OPEN = "notification_action_open";

    public static final String NOTIFICATION_ACTION_CALL = "notification_action_call";

    public static final String NOTIFICATION_ACTION_LISTEN = "notification_action_listen";

    public static final String NOTIFICATION_ACTION_REPLY = "notification_action_reply";

    public static final String NOTIFICATION_ACTION_SMS = "notification_action_sms";

    /**
     * These two values end in _cn and _bn, not _key as their field names do.
     */
    public static final String NOTIFICATION_ACTION_CNUMBER_KEY = "notification_action_cn";

    public static final String NOTIFICATION_ACTION_BNUMBER_KEY = "notification_action_bn";

    /**
     * This value extends NOTIFICATION_ACTION_REPLY's value with _text, so a startsWith test on the
     * reply value also matches it.
     */
    public static final String NOTIFICATION_ACTION_REPLY_TEXT = "notification_action_reply_text";

    public static final String NOTIFICATION_ID_KEY = "notification_id_key";

    /**
     * The three ACTION_ values share the PUSH. prefix with the FROM_ values other than
     * FROM_FAILED_PAYMENT, so that prefix alone does not tell the groups apart.
     */
    public static final String ACTION_TO_DIALPAD = "PUSH.ACTION_TO_DIALPAD";

    public static final String ACTION_CALL_ACCEPT = "PUSH.ACTION_CALL_ACCEPT";

    public static final String ACTION_COMMENT = "PUSH.ACTION_COMMENT";

    private PushNotificationsConstants() {
    }
}
