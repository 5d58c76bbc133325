/*
 * Wraps the single error string produced by a contact update; the value is fixed at construction.
 */
package com.almenix.mightycall.ui.contacts.new_;

public final class ContactUpdateResult {
    private final String error;
    public static final int $stable = 0;

    public ContactUpdateResult(String error) {
        this.error = error;
    }

    public final String getError() {
        return this.error;
    }
}
