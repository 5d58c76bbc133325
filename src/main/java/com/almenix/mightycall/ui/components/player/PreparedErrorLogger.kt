package com.almenix.mightycall.ui.components.player

import B4.p_2

/**
 * Only the message is logged, and the stack trace is dropped.
 */
internal object PreparedErrorLogger: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        p_2.i("onPrepared() error: ", error.message, "CallRecordingPlayerComp")
    }
}
