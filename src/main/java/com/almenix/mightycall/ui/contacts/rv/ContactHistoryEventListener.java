/*
 * Declares the callbacks a contact-history list needs from its host. For each position the host
 * supplies the view type, journal item, background, first or last placement, header title and
 * recording playback status. It also reports the item count and loading state, and receives card
 * clicks and journal-item updates.
 */
package com.almenix.mightycall.ui.contacts.rv;

import android.graphics.drawable.Drawable;

import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.ui.journal.JournalItemViewModel;

public interface ContactHistoryEventListener {
    int getCallRecordingPlayerPlayStatus(int position);

    Drawable getItemBackground(int position);

    int getItemCount();

    int getItemViewType(int position);

    JournalItem getJournalItem(int position);

    boolean isItemInFirstPosition(int position);

    boolean isItemInLastPosition(int position);

    boolean isLoading();

    void onHistoryCardClicked(JournalItemViewModel journalItemViewModel, int position);

    String setHeaderTitle(int position);

    @Deprecated
    void updateJournalRequestCard(String id, int position, String text, Boolean flag);

    void updateJournalRequestItem(JournalItem journalItem);
}
