/*
 * Dispatches a dialog click by the kind fixed at construction. Kind 0 goes to
 * ContactsFragment.onSyncExcessLimitOk, and every other value goes to
 * DialpadViewModel.forwardDismissDialog; both receive the dialog and the clicked index.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.dialpad.DialpadViewModel;

public final class ContactsDialogClickRouter implements DialogInterface.OnClickListener {
    public final int kind;

    public ContactsDialogClickRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ContactsFragment.onSyncExcessLimitOk(dialogInterface, which);
                return;
            default:
                DialpadViewModel.forwardDismissDialog(dialogInterface, which);
                return;
        }
    }
}
