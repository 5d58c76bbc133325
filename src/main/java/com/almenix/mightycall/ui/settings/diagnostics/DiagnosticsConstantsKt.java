/*
 * Static constants for the diagnostics speed test and its gauge, exposed through getters.
 */
package com.almenix.mightycall.ui.settings.diagnostics;

//Internet speed test
public final class DiagnosticsConstantsKt {
    /**
     * The upper bound of the speed scale, as a double. The three float values below describe the
     * gauge size, border and line.
     */
    private static final double MAX_SPEED_MBPS = 10.0;
    private static final float DIAG_GAUGE_SIZE = 200f;
    private static final float DIAG_GAUGE_BORDER = 10f;
    private static final float DIAG_GAUGE_LINE = 16f;

    public static final double getMAX_SPEED_MBPS() {
        return MAX_SPEED_MBPS;
    }

    public static final float getDIAG_GAUGE_BORDER() {
        return DIAG_GAUGE_BORDER;
    }

    public static final float getDIAG_GAUGE_LINE() {
        return DIAG_GAUGE_LINE;
    }

    public static final float getDIAG_GAUGE_SIZE() {
        return DIAG_GAUGE_SIZE;
    }
}
