/*
 * Callback contract for a call-method dialog: one selection event and one cancel event.
 */
package com.almenix.mightycall.ui.components.dialogs;

public interface OnCallMethodDialogListener {
    void onCallMethodDialogCallMethodSelected(CallMethodDialog.CallMethods callMethod);

    void onCallMethodDialogCancel();
}
