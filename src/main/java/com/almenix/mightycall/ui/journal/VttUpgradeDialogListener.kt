/*
 * Handles the result of the voice-to-text upgrade dialog. A positive answer opens
 * TimeToUpgradeActivity and records an analytics event. Cancel or dismiss stores the flame-hidden
 * preference and hides the flame in the call recording player right away. Any other state is
 * ignored.
 */
package com.almenix.mightycall.ui.journal

import android.content.Intent
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.dialogues.DialogHelper

internal class VttUpgradeDialogListener(private val activity: JournalRequestActivity) : Function1<DialogHelper.DialogState, Unit> {
    override fun invoke(state: DialogHelper.DialogState) {
        when (state) {
            DialogHelper.DialogState.POSITIVE -> {
                val intent = Intent(activity, TimeToUpgradeActivity::class.java)
                activity.startActivity(intent)
                activity.mixpanelRecord("VoiceToText_Upgrade")
            }

            DialogHelper.DialogState.CANCEL, DialogHelper.DialogState.DISMISS -> {
                Preferences.setVoiceToTextFlameHidden(activity.preferences.edit(), true)
                activity.bind.callRecordingPlayer.setVttTizerFlameHidden()
            }

            else -> {}
        }
    }
}
