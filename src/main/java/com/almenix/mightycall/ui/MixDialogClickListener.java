/*
 * Routes a dialog button click to one of five handlers chosen by kind, casting the single stored
 * target to the class that handler needs. Kinds 0 to 3 call static screen or helper methods, and
 * the remaining kinds go through the mix-method dialog companion with the target as its listener.
 */
package com.almenix.mightycall.ui;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.components.dialogs.MixMethodDialog;
import com.almenix.mightycall.ui.components.dialogs.OnMixMethodDialogListener;
import com.almenix.mightycall.ui.dialogues.DialogHelper;
import com.almenix.mightycall.ui.settings.ProfileActivity;
import com.almenix.mightycall.ui.settings.SyncContactsActivity;

public final class MixDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public MixDialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Any kind outside 0 to 3, such as 9, reaches the default branch and is treated as a
        // mix-method click, so the target must then be an OnMixMethodDialogListener.
        switch (this.kind) {
            case 0:
                MainActivity.onUpdateStoreOpened((MainActivity) this.target, dialogInterface, i);
                return;
            case 1:
                DialogHelper.onDeleteVMPositive((T9.l_2) this.target, dialogInterface, i);
                return;
            case 2:
                ProfileActivity.onSaveDialogConfirm((ProfileActivity) this.target, dialogInterface, i);
                return;
            case 3:
                SyncContactsActivity.invokeExcessLimitPopupOk((SyncContactsActivity) this.target, dialogInterface, i);
                return;
            default:
                ((MixMethodDialog.Companion) null).onMixMethodClicked((OnMixMethodDialogListener) this.target, dialogInterface, i);
                return;
        }
    }
}
