/*
 * Acts on the confirmation dialog's answer. Only POSITIVE asks the view model to delete the
 * voicemail, with a DeleteVoicemailConfirmedHandler for the result. Every other state does
 * nothing.
 */
package com.almenix.mightycall.ui.components.player

import com.almenix.mightycall.ui.dialogues.DialogHelper

internal class DeleteVoicemailStateHandler(private val comp: CallRecordingPlayerComp): (DialogHelper.DialogState) -> Unit {
    override fun invoke(state: DialogHelper.DialogState) {
        when (state) {
            DialogHelper.DialogState.POSITIVE -> {
                comp.viewModel?.deleteVoiceMail((DeleteVoicemailConfirmedHandler(comp)))
            }

            else -> {}
        }
    }
}
