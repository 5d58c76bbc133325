/*
 * Holds string constants for tel-link handling: two screen names, a category label, and the action
 * identifiers for calling and for sending text.
 */
package com.almenix.mightycall.ui;

public final class TelLinkActivityKt {
    public static final String SCREEN_BROWSER = "Browser";
    public static final String SCREEN_CONTACT_BOOK = "Native_Contact_Book";
    private static final String CATEGORY = "Server";
    public static final String TEL_LINK_CALL = "TEL_LINK_CALL";
    public static final String TEL_LINK_SEND_TEXT = "TEL_LINK_SEND_TEXT";
}
