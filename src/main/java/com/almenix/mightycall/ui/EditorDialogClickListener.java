/*
 * Routes a dialog click by kind, either to MainActivity with a stored SharedPreferences.Editor or
 * to the push notifications screen's cancel handler.
 */
package com.almenix.mightycall.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsActivity;

public final class EditorDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public EditorDialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The class the target must have follows from kind: an Editor for 0 and a
        // PushNotificationsActivity for anything else. The dialog and button index are passed
        // through unchanged.
        switch (this.kind) {
            case 0:
                MainActivity.onContactsLimitOk((SharedPreferences.Editor) this.target, dialogInterface, i);
                return;
            default:
                PushNotificationsActivity.cancelNotificationsDialog((PushNotificationsActivity) this.target, dialogInterface, i);
                return;
        }
    }
}
