// Stand-in for the waveform seek bar library's WaveGravity (com.masoudss:waveformSeekBar, not served).
package com.masoudss.lib.utils

enum class WaveGravity { TOP, CENTER, BOTTOM }
