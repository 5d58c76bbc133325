/*
 * Handles the result of the voice-to-text upgrade dialog. A positive answer opens the upgrade
 * screen from the host's context and records an analytics event. Dismiss or cancel, like the
 * enable dialog's handler, stores a preference hiding the teaser flame and notifies the host.
 * Other states do nothing.
 */
package com.almenix.mightycall.ui.components.player

import android.content.Intent
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.ui.journal.TimeToUpgradeActivity
import com.almenix.mightycall.util.ext.defaultSharedPreferences

class VoiceToTextUpgradeListener(private val comp: CallRecordingPlayerComp) : Function1<DialogHelper.DialogState, Unit> {

    override fun invoke(dialogState: DialogHelper.DialogState) {
        when (dialogState) {
            DialogHelper.DialogState.POSITIVE -> {
                // The upgrade activity is started first, and the analytics event is recorded only
                // if that call returns without throwing.
                comp.context.startActivity(Intent(comp.context, TimeToUpgradeActivity::class.java))
                AnalyticsManager.getInstance().record("VoiceToText_Upgrade", "UI", comp.mixpanelScreen)
            }
            // Persisting the hidden flag keeps the flame hidden on later screens, and the host
            // call hides it right away.
            DialogHelper.DialogState.DISMISS, DialogHelper.DialogState.CANCEL -> Preferences.setVoiceToTextFlameHidden(comp.context.defaultSharedPreferences().edit(), true).also { comp.setVttTizerFlameHidden() }
            else -> {}
        }
    }
}
