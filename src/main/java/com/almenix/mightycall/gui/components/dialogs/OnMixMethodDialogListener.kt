/*
 * Callbacks a mix-method dialog fires: button clicks (with a phone number for the change-number
 * variant), plus changes to its shown and checked state.
 */
package com.almenix.mightycall.gui.components.dialogs

import com.almenix.mightycall.ui.components.dialogs.MixMethodDialog

interface OnMixMethodDialogListener {
    fun onChangePhoneNumberDialogButtonsClicked(button: MixMethodDialog.DialogButtons, number:String)
    fun onMixMethodDialogButtonsClicked(button: MixMethodDialog.DialogButtons)
    fun onMixMethodDialogShowed(status : Boolean)
    fun onMixMethodDialogChecked(status : Boolean)
}
