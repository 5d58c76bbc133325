/*
 * Routes a dialog button click to one of four static handlers chosen by the integer kind fixed at
 * construction. The single stored target is cast to the class that handler expects, and the dialog
 * and clicked button index are passed through unchanged.
 */
package com.almenix.mightycall.ui;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.dialogues.DialogHelper;
import com.almenix.mightycall.ui.settings.ProfileActivity;
import com.almenix.mightycall.ui.settings.SyncContactsActivity;

import java.util.ArrayList;

public final class ArrayDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ArrayDialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any kind other than 0, 1 or 2 falls to the default branch, so kind 5 is handled as the
        // contacts-limit popup. A target of the wrong class for its kind throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                MainActivity.onUpdateDismissed((ArrayList) this.target, "5.86.0", dialogInterface, i);
                return;
            case 1:
                DialogHelper.onClearAttachmentsPositive((T9.l_2) this.target, dialogInterface, i);
                return;
            case 2:
                ProfileActivity.onLeaveDialogClick((ProfileActivity) this.target, dialogInterface, i);
                return;
            default:
                SyncContactsActivity.invokeLimitPopupOk((SyncContactsActivity) this.target, dialogInterface, i);
                return;
        }
    }
}
