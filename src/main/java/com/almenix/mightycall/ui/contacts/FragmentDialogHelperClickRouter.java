/*
 * Dispatches a dialog click by the kind fixed at construction. Kind 0 calls
 * ContactsFragment.onSyncLimitOk, and any other value calls DialogHelper.cancelUpgradePlanDialog,
 * each with the dialog and the clicked index.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.dialogues.DialogHelper;

public final class FragmentDialogHelperClickRouter implements DialogInterface.OnClickListener {
    public final int kind;

    public FragmentDialogHelperClickRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ContactsFragment.onSyncLimitOk(dialogInterface, which);
                return;
            default:
                DialogHelper.cancelUpgradePlanDialog(dialogInterface, which);
                return;
        }
    }
}
