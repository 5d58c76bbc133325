/*
 * Callbacks a feedback dialog fires when it is shown or hidden and when it returns its result.
 */
package com.almenix.mightycall.gui.components.dialogs

interface OnFeedbackDialogListener {
    fun onFeedbackDialogShowed(status: Boolean)
    fun onFeedbackDialogResult(success: Boolean, message: String, audioProblemList: ArrayList<String>, audioProblemsDescription:String)
}
