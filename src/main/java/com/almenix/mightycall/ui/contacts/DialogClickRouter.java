/*
 * Dispatches a dialog click by the kind fixed at construction. Kind 0 calls
 * ABContactsFragment.onLimitDialogOk, and any other value calls
 * DeveloperActivity.onSecondDialogDismiss, each with the dialog and the clicked index.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.dev.DeveloperActivity;

public final class DialogClickRouter implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ABContactsFragment.onLimitDialogOk(dialogInterface, which);
                return;
            default:
                DeveloperActivity.onSecondDialogDismiss(dialogInterface, which);
                return;
        }
    }
}
