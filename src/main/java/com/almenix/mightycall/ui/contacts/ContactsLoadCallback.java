/*
 * Kind 0 passes the loaded ArrayList to the ABContactsFragment held as owner and returns that
 * method's result; any other kind casts the owner to a different type, sets a field on it and
 * returns a shared constant.
 */
package com.almenix.mightycall.ui.contacts;

import G9.r_2;

import T9.l_2;

import java.util.ArrayList;

public final class ContactsLoadCallback implements l_2 {
    public final int kind;
    public final Object owner;

    public ContactsLoadCallback(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ABContactsFragment.onContactsLoaded((ABContactsFragment) this.owner, (ArrayList) obj);
            default:
                ((i3.b_2) this.owner).H = true;
                return r_2.a;
        }
    }
}
