/*
 * Passes every focus change on a view, whether focus is gained or lost, to the static
 * onInputFocusChanged of RateBottomSheetDialogFragment.
 */
package com.almenix.mightycall.ui.components;

import android.view.View;

public final class RateFocusChangeListener implements View.OnFocusChangeListener {
    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        RateBottomSheetDialogFragment.onInputFocusChanged(view, z);
    }
}
