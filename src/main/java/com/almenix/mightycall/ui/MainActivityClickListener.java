/*
 * Sends every click on its view to MainActivity's move-to-journal-top handler and keeps no state.
 */
package com.almenix.mightycall.ui;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MainActivity.onMoveToJournalTopClicked(view);
    }
}
