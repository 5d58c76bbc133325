/*
 * Dispatches a view click to one of three static handlers chosen by kind. The two stored objects
 * become the handler's first two arguments and the clicked view its last, so the classes those
 * objects must have depend entirely on kind.
 */
package com.almenix.mightycall.ui;

import android.app.AlertDialog;
import android.view.View;

import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.sip.SIPManager;
import com.almenix.mightycall.ui.components.dialogs.CallMethodDialog;
import com.almenix.mightycall.ui.components.dialogs.OnCallMethodDialogListener;
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingAdapter;
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingContactViewHolder;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ButtonClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 expects a SIPManager and a String, and kind 1 a view holder and a VoiceContact.
        // Every other kind is treated as the call-method dialog case and expects an AlertDialog
        // and its listener.
        switch (this.kind) {
            case 0:
                MainActivity.onProxyRetryClicked((SIPManager) this.first, (String) this.second, view);
                return;
            case 1:
                CallReceivingAdapter.toggleCheckBox((CallReceivingContactViewHolder) this.first, (VoiceContact) this.second, view);
                return;
            default:
                CallMethodDialog.Companion.onCallMethodClicked((AlertDialog) this.first, (OnCallMethodDialogListener) this.second, view);
                return;
        }
    }
}
