/*
 * Routes a view click by kind: kind 0 passes it to the native contacts adapter's email-button
 * handler for the held contact, and any other kind passes it to the call method dialog's button
 * handler with the held dialog and listener.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.app.AlertDialog;
import android.view.View;

import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.ui.components.dialogs.CallMethodDialog;
import com.almenix.mightycall.ui.components.dialogs.OnCallMethodDialogListener;

public final class EmailOrDialogClickListener implements View.OnClickListener {
    public final Object owner;

    public final Object item;

    /**
     * Only 0 selects the adapter branch; every other value takes the dialog branch.
     */
    public final int kind;

    public EmailOrDialogClickListener(int kind, Object owner, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The casts depend on kind, so owner and item must have been supplied in the types that
        // kind's branch expects.
        switch (this.kind) {
            case 0: {
                NativeContactsAdapter.invokeEmailButtonClick((NativeContactsAdapter) this.owner, (NativeContact) this.item, view);
                return;
            }
            default: {
                CallMethodDialog.Companion.onDialogButtonClick((AlertDialog) this.owner, (OnCallMethodDialogListener) this.item, view);
            }
        }
    }
}
