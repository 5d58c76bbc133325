/*
 * Collects a Boolean error flag from a flow. On true, and only while the hosting activity is not
 * finishing, it shows a failure crouton with retry and OK actions. It then calls clearError on the
 * view model.
 */
package com.almenix.mightycall.ui.components.player

import android.view.View
import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.ext.isFinishingActivity
import kotlinx.coroutines.flow.FlowCollector

internal class SetupLiveDataCollector<T>(private val comp: CallRecordingPlayerComp) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False values are ignored, and so are true values that arrive while the activity is
        // finishing.
        if (value && !comp.context.isFinishingActivity()) {
            // The crouton's action re-initializes the player
            val retryListener = View.OnClickListener { comp.viewModel?.setupPlayer(comp) }
            NotificationInternalHelper.showCroutonFail(comp.context, comp.context.getString(R.string.tag_deleted), retryListener, null, comp.context.getString(R.string.retry), comp.context.getString(R.string.ok), false)
            comp.viewModel?.let {
                it.clearError()
            }
        }
    }
}
