/*
 * Bundles three constructor values so one object can be handed to Volley as both the success and
 * the error listener. The meaning of owner and data depends on which callback fires, so the caller
 * must supply values matching the path it expects.
 */
package com.almenix.mightycall.ui.journal;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.util.NotificationsActionHandler;

/**
 * Shared Volley callback: responses go to the journal adapter, errors go to the
 * notifications action handler.
 */
public final class JournalResponseListener implements Response.Listener, Response.ErrorListener {
    /**
     * Cast to the adapter on success and to the notifications handler on error, so an instance
     * only works on the path whose types its owner and data fit.
     */
    public final Object owner;
    public final Object data;
    public final int index;

    public JournalResponseListener(int index, Object owner, Object data) {
        this.owner = owner;
        this.data = data;
        this.index = index;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
        NotificationsActionHandler.onActionError((NotificationsActionHandler) this.owner, (MightyCallApplication) this.data, this.index, error);
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        // The response object is cast to a journal item; owner, data and index are passed through
        // unchanged.
        JournalAdapter.refreshCardAfterResolve((JournalAdapter) this.owner, (JournalItemViewModel) this.data, this.index, (JournalItem) obj);
    }
}
