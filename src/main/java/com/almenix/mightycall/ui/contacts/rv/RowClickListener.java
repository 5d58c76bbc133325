/*
 * Routes a row click by kind to one of two adapters, passing along the held item and its position:
 * kind 0 goes to the contact history adapter's journal card handler, and any other kind goes to
 * the call receiving adapter's item handler. All fields are fixed at construction, so each
 * instance serves one bound row.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.ui.journal.JournalItemViewModel;
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingAdapter;

public final class RowClickListener implements View.OnClickListener {
    /**
     * Held as a generic adapter and cast in onClick to the adapter class that kind selects.
     */
    public final RecyclerView.Adapter adapter;

    public final Object item;

    public final int position;

    public final int kind;

    /**
     * Unlike the other listeners in this package, kind is the last constructor argument here.
     */
    public RowClickListener(RecyclerView.Adapter adapter, Object item, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The adapter and item must match the types that kind's branch expects, or the casts throw
        // on click.
        switch (this.kind) {
            case 0: {
                ContactHistoryAdapter.onJournalRequestCardClick((ContactHistoryAdapter) this.adapter, (JournalItemViewModel) this.item, this.position, view);
                return;
            }
            default: {
                CallReceivingAdapter.forwardItemClick((CallReceivingAdapter) this.adapter, (VoiceContact) this.item, this.position, view);
            }
        }
    }
}
