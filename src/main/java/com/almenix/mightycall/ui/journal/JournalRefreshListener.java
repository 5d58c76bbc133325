/*
 * Lets one object act as both a result callback and a swipe-to-refresh listener for the journal
 * fragment, forwarding each event to a static fragment method.
 */
package com.almenix.mightycall.ui.journal;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import result.ResultCallback;

public final class JournalRefreshListener implements ResultCallback, SwipeRefreshLayout.OnRefreshListener {
    public final JournalFragment fragment;

    public JournalRefreshListener(JournalFragment journalFragment) {
        this.fragment = journalFragment;
    }

    @Override
    public void onResult(Object obj) {
        // The result must be a Boolean; any other type throws ClassCastException, while null
        // passes through the cast.
        JournalFragment.onChipsKitLoaded(this.fragment, (Boolean) obj);
    }

    @Override
    public void onRefresh() {
        JournalFragment.onSwipeRefreshAction(this.fragment);
    }
}
