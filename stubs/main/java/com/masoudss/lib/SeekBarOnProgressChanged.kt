// Stand-in for the waveform seek bar library's progress callback (com.masoudss:waveformSeekBar, not served).
package com.masoudss.lib

interface SeekBarOnProgressChanged {
    fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean)
}
