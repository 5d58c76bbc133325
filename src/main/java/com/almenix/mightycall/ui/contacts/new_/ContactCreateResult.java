/*
 * Carries the outcome of creating a contact as three values fixed at construction: an error
 * message, the created Contact and an Intent. Nothing here checks which of them are set, so
 * callers read each getter themselves.
 */
package com.almenix.mightycall.ui.contacts.new_;

import android.content.Intent;

import com.almenix.mightycall.models.models.Contact;

public final class ContactCreateResult {
    private final Contact contact;
    private final String error;
    private final Intent intent;
    public static final int $stable = 8;

    public ContactCreateResult(String error, Contact contact, Intent intent) {
        this.error = error;
        this.contact = contact;
        this.intent = intent;
    }

    public final Contact getContact() {
        return this.contact;
    }

    public final String getError() {
        return this.error;
    }

    public final Intent getIntent() {
        return this.intent;
    }
}
