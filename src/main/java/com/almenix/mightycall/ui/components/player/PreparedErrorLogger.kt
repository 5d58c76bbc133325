/*
 * When preparation fails, passes only the error's message to AppLogger.i, not the Throwable
 * itself.
 */
package com.almenix.mightycall.ui.components.player

import com.almenix.mightycall.util.AppLogger

internal object PreparedErrorLogger: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        AppLogger.i("onPrepared() error: ", error.message, "CallRecordingPlayerComp")
    }
}
