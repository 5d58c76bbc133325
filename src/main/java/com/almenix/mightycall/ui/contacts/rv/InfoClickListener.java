/*
 * Routes a view click by kind: kind 0 passes it to the contacts adapter's call handler for the
 * held contact, and any other kind passes it to the journal info component's integration image
 * handler.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.view.View;

import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.models.models.journal.ExternalContact;
import com.almenix.mightycall.ui.components.journal.JournalRequestInfoComp;

public final class InfoClickListener implements View.OnClickListener {
    public final Object owner;

    public final Object item;

    public final int kind;

    public InfoClickListener(int kind, Object owner, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ContactsAdapter.invokeCallClicked((ContactsAdapter) this.owner, (Contact) this.item, view);
                return;
            }
            default: {
                // In this branch owner holds the external contact and item holds the component,
                // the reverse of case 0, where owner is the adapter.
                JournalRequestInfoComp.onIntegrationImageClick((ExternalContact) this.owner, (JournalRequestInfoComp) this.item, view);
            }
        }
    }
}
