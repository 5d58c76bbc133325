/*
 * Callbacks from a mix-method dialog and its phone-number step; implementers must handle button
 * clicks and visibility, while the checked event is optional.
 */
package com.almenix.mightycall.ui.components.dialogs;

public interface OnMixMethodDialogListener {
    void onChangePhoneNumberDialogButtonsClicked(MixMethodDialog.DialogButtons button, String phoneNumber);

    void onMixMethodDialogButtonsClicked(MixMethodDialog.DialogButtons button);

    void onMixMethodDialogShowed(boolean shown);

    /**
     * The empty default lets implementers that ignore the checked state skip overriding it.
     */
    default void onMixMethodDialogChecked(boolean checked) {
    }
}
