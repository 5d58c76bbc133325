/*
 * Holds no state and forwards every dialog click to MCContactsFragment.onSyncExcessOk with the
 * dialog and the clicked index.
 */
package com.almenix.mightycall.ui.contacts;

import android.content.DialogInterface;

public final class MCContactsDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MCContactsFragment.onSyncExcessOk(dialogInterface, which);
    }
}
