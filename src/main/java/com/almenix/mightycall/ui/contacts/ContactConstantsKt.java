/*
 * Holds shared constants for the contacts screens: string keys and action names for contact
 * intents and their extras, a request code, and a cap on phone numbers. These are compile-time
 * values that callers across the package refer to by name.
 */
package com.almenix.mightycall.ui.contacts;

public final class ContactConstantsKt {

    public static final String ADD_CONTACT = "Contacts.ADD_CONTACT";
    public static final String ADD_CONTACT_FROM_SHORTCUT = "Contacts.ADD_CONTACT_FROM_SHORTCUT";
    public static final String OPEN_HISTORY = "open_history";
    public static final String CHANGE_CONTACT = "Contacts.CHANGE_CONTACT";
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_PHONE = "phone";
    public static final String CONTACT_EMAIL = "email";
    public static final String OPEN_CONTACT_FROM_PINNED_SHORTCUT = "open_contact_from_pinned_shortcut";
    public static final String CONTACT_ACTION_KEY = "action";
    public static final String CONTACT_ACTION_CALL = "call_action";
    public static final String CONTACT_ACTION_EMAIL = "email_action";
    public static final int CONTACT_REQUEST_CODE = 13;
    public static final int MAX_PHONES = 25;
}
