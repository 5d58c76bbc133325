/*
 * Captures a contact list, an activity and a flag, so that a tap on a list dialog item can be
 * passed to DialogHelper.onContactChosen with the tapped position.
 */
package com.almenix.mightycall.ui.dialogues;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

public final class DialogListClickListener implements DialogInterface.OnClickListener {
    /**
     * The list is stored by reference, not copied, so changes made to it after construction are
     * seen when an item is tapped.
     */
    public final ArrayList contacts;
    public final Activity activity;
    public final boolean flag;

    public DialogListClickListener(Activity activity, ArrayList arrayList, boolean flag) {
        this.contacts = arrayList;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ArrayList arrayList = this.contacts;
        Activity activity = this.activity;
        boolean flag = this.flag;
        DialogHelper.onContactChosen(arrayList, activity, flag, dialogInterface, which);
    }
}
