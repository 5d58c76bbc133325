package com.almenix.mightycall.ui.dialpad.bottomsheets;

import I.f_2;
import I.g_2;

public final class BottomSheetShapeKt {
    
    /**
     * Shape of the bottomsheets in the dialpad: rounded top corners, square bottom corners.
     */
    public static final f_2 bottomSheetShape() {
        // The value 12 applies to both top corners, and 0 leaves the bottom corners square.
        float topRadius = 12;
        float bottomRadius = 0;
        return g_2.c(topRadius, topRadius, bottomRadius, bottomRadius);
    }
}
