package com.almenix.mightycall.models.types;

/**
 * Defines the different potential types of an entity.
 */
public interface Type {
    /** Enum representing an Email Me entity. */
    public static final int EMAILME = 0;
    /** Enum representing a Call Me entity. */
    public static final int CALLME = 1;
    /** Enum representing a Missed Call entity. */
    public static final int MISSEDCALL = 2;
    /** Enum representing a Voice Mail entity. */
    public static final int VOICEMAIL = 3;
    /** Enum representing an Action Item entity. */
    public static final int ACTIONITEM = 4;
    /** Enum representing an Email Follow Up entity. */
    public static final int EMAILFOLLOWUP = 5;
    /** Enum representing an Twitter Mention entity. */
    public static final int TWITTERMENTION = 6;
    /** Enum representing a Twitter DM entity. */
    public static final int TWITTERDM = 7;
    /** Enum representing a Facebook Conversation. */
    public static final int FB_CONVERSATION = 8;
    /** Enum representing a Facebook Post. */
    public static final int FB_POST = 9;
    /** Enum representing a SMS Thread. */
    public static final int SMS_THREAD = 10;
}
