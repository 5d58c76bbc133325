/*
 * Handles dialog cancellation for two unrelated owners, an upgrade-plan handler in DialogHelper
 * and a SelectNumberComp, picked by index.
 */
package com.almenix.mightycall.ui.dialogues;

import T9.l_2;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.components.selectnumbercomp.SelectNumberComp;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int index;
    /**
     * It is typed as Object because its class depends on index: an l_2 for 0 and a
     * SelectNumberComp otherwise. A wrong pairing throws ClassCastException when the dialog is
     * cancelled.
     */
    public final Object target;

    public DialogCancelListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.index) {
            case 0:
                DialogHelper.onUpgradePlanCanceled((l_2) this.target, dialogInterface);
                return;
            default:
                SelectNumberComp.onCancelDialog((SelectNumberComp) this.target, dialogInterface);
                return;
        }
    }
}
