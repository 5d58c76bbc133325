/*
 * Forwards a dialog button or list click to ABContactsFragment.returnSelectedPhone. It passes
 * along the fragment, adapter and activity captured at construction, plus the dialog and the
 * clicked index. The class holds no other state, and every click forwards all five values
 * unchanged.
 */
package com.almenix.mightycall.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

public final class ABContactsDialogClickListener implements DialogInterface.OnClickListener {
    public final ABContactsFragment fragment;
    public final ArrayAdapter adapter;
    public final Activity activity;

    public ABContactsDialogClickListener(ABContactsFragment aBContactsFragment, ArrayAdapter arrayAdapter, FragmentActivity activity) {
        this.fragment = aBContactsFragment;
        this.adapter = arrayAdapter;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, final int which) {
        ArrayAdapter arrayAdapter = this.adapter;
        final Activity activity = this.activity;
        ABContactsFragment.returnSelectedPhone(fragment, arrayAdapter, activity, dialogInterface, which);
    }
}
