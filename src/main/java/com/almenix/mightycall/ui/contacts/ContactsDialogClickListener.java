/*
 * Routes a dialog button click to one of four static handlers, picked by the kind number given at
 * construction, so that one listener class serves several dialogs. Kinds 0, 1 and 2 each go to a
 * fixed handler, and every other value falls through to the general dismiss handler, which gets
 * the same dialog and button index.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.dev.DeveloperActivity;
import com.almenix.mightycall.ui.dialogues.DialogHelper;

public final class ContactsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public ContactsDialogClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ABContactsFragment.onExcessLimitDialogOk(dialogInterface, i);
                return;
            case 1:
                MCContactsFragment.onSyncLimitOk(dialogInterface, i);
                return;
            case 2:
                DeveloperActivity.onFirstDialogDismiss(dialogInterface, i);
                return;
            default:
                DialogHelper.onDialogDismiss(dialogInterface, i);
                return;
        }
    }
}
