/*
 * Adds a role and a last-login value to a NativeContact, using a null last login to mark an
 * invited member.
 */
package com.almenix.mightycall.ui.contacts;

import com.almenix.mightycall.models.types.NativeContact;

public final class TeamContact extends NativeContact {
    public static final int $stable = 8;
    private String lastLogin = "";
    private String role = "";

    public final String getLastLogin() {
        return this.lastLogin;
    }

    public final String getRole() {
        return this.role;
    }

    public final boolean isInvited() {
        // Only null counts as invited; the default empty string does not.
        return this.lastLogin == null;
    }

    public final void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public final void setRole(String role) {
        this.role = role;
    }
}
