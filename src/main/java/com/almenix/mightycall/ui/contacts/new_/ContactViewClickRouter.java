/*
 * Dispatches a dialog click by kind, casting its two stored objects to different types on each
 * path. Kind 0 treats target as a Contact and the tracker field as a ContactViewActivity, then
 * calls ContactViewActivity.onRemoveConfirmed. Any other kind casts target to the imported c_2
 * type and the tracker field to DialpadViewModel, then calls
 * DialpadViewModel.forwardCallOnErrorRetry.
 */
package com.almenix.mightycall.ui.contacts.new_;

import android.content.DialogInterface;

import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.ui.dialpad.DialpadViewModel;
import com.almenix.mightycall.util.MixPanelInt;

import h.c_2;

public final class ContactViewClickRouter implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final MixPanelInt tracker;

    public ContactViewClickRouter(Object target, MixPanelInt mixPanelInt, int kind) {
        this.kind = kind;
        this.target = target;
        this.tracker = mixPanelInt;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ContactViewActivity.onRemoveConfirmed((Contact) this.target, (ContactViewActivity) this.tracker, dialogInterface, which);
                return;
            default:
                DialpadViewModel.forwardCallOnErrorRetry((c_2) this.target, (DialpadViewModel) this.tracker, dialogInterface, which);
                return;
        }
    }
}
