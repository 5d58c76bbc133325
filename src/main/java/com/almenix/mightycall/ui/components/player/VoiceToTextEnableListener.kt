/*
 * Handles the result of the voice-to-text enable dialog. A positive answer asks the view model to
 * enable the feature and records an analytics event. Dismiss or cancel stores a preference hiding
 * the teaser flame and tells the host to hide it. Any other state is ignored.
 */
package com.almenix.mightycall.ui.components.player

import androidx.appcompat.app.AppCompatActivity
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.util.ext.defaultSharedPreferences

class VoiceToTextEnableListener(private val comp: CallRecordingPlayerComp) : Function1<DialogHelper.DialogState, Unit> {
    override fun invoke(dialogState: DialogHelper.DialogState) {
        when (dialogState) {
            DialogHelper.DialogState.POSITIVE -> {
                // The host context must be an AppCompatActivity or this cast throws. If the view
                // model is null, nothing is enabled, but the analytics event below is still
                // recorded.
                comp.viewModel?.enableVoiceToText(comp.mixpanelScreen, comp.context as AppCompatActivity)
                AnalyticsManager.getInstance().record("VoiceToText_Enable", "UI", comp.mixpanelScreen)
            }
            // The preference is written first, and then also notifies the host so the flame
            // disappears without waiting for a reload.
            DialogHelper.DialogState.DISMISS,
            DialogHelper.DialogState.CANCEL -> Preferences.setVoiceToTextFlameHidden(comp.context.defaultSharedPreferences().edit(), true).also { comp.setVttTizerFlameHidden() }
            else -> {}
        }
    }
}
