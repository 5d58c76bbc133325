/*
 * One click listener class serves two retry buttons on the journal fragment: the type passed at
 * construction decides which static fragment handler receives the click.
 */
package com.almenix.mightycall.ui.journal;

import android.view.View;

public final class JournalActionClickListener implements View.OnClickListener {
    public final int type;
    public final JournalFragment fragment;

    public JournalActionClickListener(JournalFragment journalFragment, int type) {
        this.type = type;
        this.fragment = journalFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Type 0 goes to the no-connection retry; every other value, not only 1, falls through to
        // the server-error retry.
        switch (this.type) {
            case 0:
                JournalFragment.onNoConnectionRetryClick(this.fragment, view);
                return;
            default:
                JournalFragment.onServerErrorRetryClick(this.fragment, view);
                return;
        }
    }
}
