/*
 * Forwards a checked-state change to a static handler chosen by an integer type: type 0 goes to
 * BottomSheetComp and any other type goes to SyncContactsActivity, each receiving the target, the
 * button and the new state.
 */
package com.almenix.mightycall.ui.components;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.almenix.mightycall.ui.settings.SyncContactsActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    /**
     * Declared as KeyEvent.Callback so one field can hold either target, then cast by type; a
     * target that does not match its type throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.type) {
            case 0:
                BottomSheetComp.onSwitchCheckedChanged((BottomSheetComp) target,compoundButton,z);
                return;
            default:
                SyncContactsActivity.invokeShowContactsToggled((SyncContactsActivity) target,compoundButton,z);
                return;
        }
    }
}
