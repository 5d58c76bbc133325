/*
 * Passes waveform seek bar positions to the player's view model as whole percentages. Only
 * user-driven changes also post a rewind event on the default EventBus.
 */
package com.almenix.mightycall.ui.components.player

import com.almenix.mightycall.events.EventPlayerRewind
import com.almenix.mightycall.util.Log
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus

class WaveFormSeekBarProgressChangeListener(private val comp: CallRecordingPlayerComp) : SeekBarOnProgressChanged {

    override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, percentage: Float, fromUser: Boolean) {
        // roundToInt rounds halves upward, so 42.5 becomes 43 and 42.4 becomes 42.
        val progress = percentage.roundToInt()
        // Programmatic updates are forwarded too, and fromUser lets the view model tell them apart
        // from drags.
        comp.viewModel?.seekTo(progress, fromUser)
        if (fromUser) {
            EventBus.getDefault().post(EventPlayerRewind())
            Log.d("CallRecordingPlayerComp", "SeekBarOnProgressChanged")
        }
    }
}
