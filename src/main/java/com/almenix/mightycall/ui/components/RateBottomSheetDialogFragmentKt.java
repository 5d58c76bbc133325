/*
 * Holds only a package-private String constant, TAG.
 */
package com.almenix.mightycall.ui.components;

public final class RateBottomSheetDialogFragmentKt {
    static final String TAG = "BottomSheetDialog";

}
