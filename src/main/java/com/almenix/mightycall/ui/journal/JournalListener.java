/*
 * Callback contract for voicemail deletion by request id and for opening a player for an item.
 */
package com.almenix.mightycall.ui.journal;

public interface JournalListener {
    void onVoicemailDeleted(String requestId);

    void showPlayer(JournalItemViewModel journalItemViewModel, int i);
}
