package com.almenix.mightycall.ui.components.player

import Ia.c_2
import com.almenix.mightycall.events.EventVoiceMailDeleted

internal class DeleteVoicemailConfirmedHandler(private val comp: CallRecordingPlayerComp): (Boolean) -> Unit {
    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            comp.releasePlayer()
        }
        // Posted on success and failure alike, carrying the result flag.
        c_2.b().e(EventVoiceMailDeleted(isSuccess))
    }
}
