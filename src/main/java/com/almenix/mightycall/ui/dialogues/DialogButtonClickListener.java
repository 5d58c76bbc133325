/*
 * Forwards a dialog button press, with the stored l_2 value and the button id, to one of two
 * DialogHelper handlers.
 */
package com.almenix.mightycall.ui.dialogues;

import T9.l_2;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final l_2 function;

    public DialogButtonClickListener(l_2 function, int index) {
        this.index = index;
        this.function = function;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Index 0 goes to the upgrade-plan positive handler, and any other value goes to the
        // enable-VTT positive handler.
        switch (this.index) {
            case 0:
                DialogHelper.onUpgradePlanPositive(this.function, dialogInterface, which);
                return;
            default:
                DialogHelper.onEnableVttPositive(this.function, dialogInterface, which);
                return;
        }
    }
}
