/*
 * One checkbox listener type shared by two adapters: the kind given at construction picks which
 * static handler receives the owner, the row item and the new checked state.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsAdapter;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final RecyclerView.Adapter owner;
    public final Object item;

    public CheckedChangeListener(RecyclerView.Adapter owner, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Kind 0 needs a CallReceivingAdapter owner and a VoiceContact item; any other kind needs
        // a PushNotificationsAdapter and a String item, otherwise the casts throw
        // ClassCastException.
        switch (kind) {
            case 0:
                CallReceivingAdapter.forwardCheckChanged(
                    (CallReceivingAdapter) owner, (VoiceContact) item, buttonView, isChecked);
                return;
            default:
                PushNotificationsAdapter.onBusinessNumberCheckChanged(
                    (PushNotificationsAdapter) owner, (String) item, buttonView, isChecked);
                return;
        }
    }
}
