/*
 * Runs when player preparation completes, whatever the result flag is. It logs the elapsed time
 * since loadingStart and fixes up a silent waveform. It then shows the waveform and play button in
 * place of the default seek bar and progress bar, and sets the max progress and total-time label.
 * It may start playback and finally reports READY_TO_START to the listener.
 */
package com.almenix.mightycall.ui.components.player

import android.view.View
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.util.Log

internal class PreparedResultHandler(
    private val loadingStart: Long,
    private val comp: CallRecordingPlayerComp
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        Log.d(
            "CallRecordingPlayerComp",
            "onPrepared() result=$result loaded in ${System.currentTimeMillis() - loadingStart} ms")

        // The silence check needs both the view model and the waveform bar; if either is null, the
        // check is skipped.
        comp.viewModel?.let { viewModel ->
            comp.waveformSeekBar?.let { waveformSeekBar ->
                val isContainsSound = viewModel
                    .checkWhetherTheRecordContainsSound(waveformSeekBar.sample)
                Log.d(
                    "CallRecordingPlayerComp",
                    "onPrepared() isContainsSound=$isContainsSound")

                // A silent recording's waveform is replaced by an empty sample of the same size
                // from setEmptySample.
                if (!isContainsSound) {
                    waveformSeekBar.sample?.let { sample ->
                        waveformSeekBar.setSampleFrom(viewModel.setEmptySample(sample.size))
                    }
                }
            }
        }
        comp.waveformSeekBar?.visibility = View.VISIBLE
        comp.defaultSeekBarView?.visibility = View.GONE

        comp.playBtnProgressBar?.visibility = View.GONE
        comp.playBtn?.visibility = View.VISIBLE

        comp.viewModel?.let { viewModel ->
            val duration = viewModel.getDuration()
            comp.waveformSeekBar?.maxProgress = duration.toFloat()

            // Durations below 1000 (e.g. 400) show 00:01 without formatting; all others go through
            // getTime with "mm:ss".
            if (duration < 1000) {
                comp.allTimeTextView?.text = "00:01"
            } else {
                comp.allTimeTextView?.text = comp.viewModel?.getTime(duration.toLong(), "mm:ss")
            }
        }

        Log.d("CallRecordingPlayerComp", "onPrepared() isNeedToStart=${comp.viewModel?.isNeedToStart()}")
        if (comp.viewModel?.isNeedToStart() == true) {
            // Audio status is set to PLAY before play() is called.
            BaseAudioManager.get().setAudioStatus(BaseAudioManager.AudioAction.PLAY)
            comp.viewModel?.play()
        }

        // This is reported even when result is false.
        comp.listener?.onStateChanged(CallRecordingPlayerComp.PlayerState.READY_TO_START)

        Log.d("CallRecordingPlayerComp", "onPrepared() duration ${comp.viewModel?.getDuration()}")
    }
}
