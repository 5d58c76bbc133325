package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.ui.unit.dp

//Internet speed test
/**
 * Upper end of the speed scale, in megabits per second as the name states.
 */
val MAX_SPEED_MBPS = 10.0

/**
 * The gauge size, border and line widths below are Dp so they can be passed straight to layout and
 * drawing sizes.
 */
val DIAG_GAUGE_SIZE = 200.dp
val DIAG_GAUGE_BORDER = 10.dp
val DIAG_GAUGE_LINE = 16.dp
