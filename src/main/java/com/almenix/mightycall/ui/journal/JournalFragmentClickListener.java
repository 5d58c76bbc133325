/*
 * Click listener that forwards every click to the journal fragment's static support-phone handler,
 * passing only the clicked view.
 */
package com.almenix.mightycall.ui.journal;

import android.view.View;

public final class JournalFragmentClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        JournalFragment.onSupportPhoneClick(view);
    }
}
