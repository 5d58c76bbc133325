package com.almenix.mightycall.gui.components.dialogs

interface OnCallMethodDialogListener {
    fun onCallMethodDialogCallMethodSelected(callMethod: CallMethodDialog.CallMethods)
    /**
     * Called on back or outside dismissal. A selection dismisses without calling this.
     */
    fun onCallMethodDialogCancel()
}
