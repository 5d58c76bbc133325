/*
 * Callbacks for the call-method picker: a chosen method, or the dialog being cancelled.
 */
package com.almenix.mightycall.gui.components.dialogs

import com.almenix.mightycall.ui.components.dialogs.CallMethodDialog

interface OnCallMethodDialogListener {
    fun onCallMethodDialogCallMethodSelected(callMethod: CallMethodDialog.CallMethods)
    fun onCallMethodDialogCancel()
}
