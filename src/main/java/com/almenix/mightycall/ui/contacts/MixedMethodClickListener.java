/*
 * Acts as one dialog click listener for two unrelated callers, and the constructor used picks the
 * path. The first constructor sets kind 0 and stores a contacts fragment and an adapter, so a
 * click calls MCContactsFragment.onCallNumberChosen. The second sets kind 1 and stores a listener
 * and message text, so a click calls MixMethodDialog.Companion.onMessageDialogClick. Both paths
 * also pass the stored activity, the dialog and the clicked index.
 */
package com.almenix.mightycall.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.almenix.mightycall.ui.components.dialogs.MixMethodDialog;
import com.almenix.mightycall.ui.components.dialogs.OnMixMethodDialogListener;

public final class MixedMethodClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Holds an MCContactsFragment when kind is 0 and an OnMixMethodDialogListener when kind is 1;
     * onClick casts it to match.
     */
    public final Object target;
    public final Activity activity;
    /**
     * Holds the ArrayAdapter for kind 0 or the message String for kind 1.
     */
    public final Object payload;

    public MixedMethodClickListener(MCContactsFragment mCContactsFragment, ArrayAdapter arrayAdapter, FragmentActivity activity) {
        this.kind = 0;
        this.target = mCContactsFragment;
        this.payload = arrayAdapter;
        this.activity = activity;
    }

    public MixedMethodClickListener(Activity activity, String str, OnMixMethodDialogListener onMixMethodDialogListener) {
        this.kind = 1;
        this.target = onMixMethodDialogListener;
        this.activity = activity;
        this.payload = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, final int which) {
        switch (this.kind) {
            case 0:
                ArrayAdapter arrayAdapter = (ArrayAdapter) this.payload;
                final Activity activity = this.activity;
                MCContactsFragment.onCallNumberChosen((MCContactsFragment) this.target, arrayAdapter, activity, dialogInterface, which);
                return;
            default:
                final Activity activity1 = this.activity;
                final String message = (String) this.payload;
                MixMethodDialog.Companion.onMessageDialogClick(
                    (OnMixMethodDialogListener) target,
                    activity1,
                    message,
                    dialogInterface,
                    which);
                return;
        }
    }
}
