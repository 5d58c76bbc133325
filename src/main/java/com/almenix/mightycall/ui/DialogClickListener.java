/*
 * Routes a dialog click by kind, either to MainActivity with a stored Map or to the push
 * notifications screen.
 */
package com.almenix.mightycall.ui;

import android.content.DialogInterface;

import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsActivity;

import java.util.Map;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only kind 0 takes the Map path. Every other kind casts the target to
        // PushNotificationsActivity, so a Map stored with kind 1 throws ClassCastException.
        switch (this.kind) {
            case 0:
                MainActivity.onFormatPopupOk((Map) this.target, dialogInterface, i);
                return;
            default:
                PushNotificationsActivity.openAppNotificationSettings((PushNotificationsActivity) this.target, dialogInterface, i);
                return;
        }
    }
}
