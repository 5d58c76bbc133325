/*
 * Reacts to a voicemail deletion result by releasing the player only on success, then posting
 * EventVoiceMailDeleted with the result whether or not it succeeded.
 */
package com.almenix.mightycall.ui.components.player

import com.almenix.mightycall.events.EventVoiceMailDeleted
import org.greenrobot.eventbus.EventBus

internal class DeleteVoicemailConfirmedHandler(private val comp: CallRecordingPlayerComp): (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            comp.releasePlayer()
        }
        EventBus.getDefault().post(EventVoiceMailDeleted(isSuccess))
    }
}
