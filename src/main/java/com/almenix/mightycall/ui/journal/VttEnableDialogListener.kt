/*
 * Handles the result of the voice-to-text enable dialog for JournalRequestActivity. A positive
 * answer asks the view model to enable the feature and records an analytics event. Cancel or
 * dismiss stores the flame-hidden preference and hides the flame in the player.
 */
package com.almenix.mightycall.ui.journal

import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.dialogues.DialogHelper

internal class VttEnableDialogListener(private val activity: JournalRequestActivity) : Function1<DialogHelper.DialogState, Unit> {
    override fun invoke(state: DialogHelper.DialogState) {
        when (state) {
            DialogHelper.DialogState.POSITIVE -> {
                activity.viewModel?.enableVoiceToText(activity, activity)
                activity.mixpanelRecord("VoiceToText_Enable")
            }

            DialogHelper.DialogState.CANCEL, DialogHelper.DialogState.DISMISS -> {
                Preferences.setVoiceToTextFlameHidden(activity.preferences.edit(), true)
                activity.bind.callRecordingPlayer.setVttTizerFlameHidden()
            }

            else -> {}
        }
    }
}
