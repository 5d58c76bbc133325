/*
 * A Volley listener for both outcomes, with the kind and target set at construction. A success
 * with kind 0 goes to the blacklist update handler with the target as the task. Any other kind
 * treats the target as a ContactsManager and the response as Limits, and every error goes to the
 * presence error handler whatever the kind.
 */
package com.almenix.mightycall.managers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.models.models.Limits;
import com.almenix.mightycall.models.types.BlackList;

import h.c_2;

public final class ResponseDispatcher implements Response.Listener, Response.ErrorListener {
    public final int kind;
    public final Object target;

    public ResponseDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        ProfileManager.onPresenceError((c_2) this.target, volleyError);
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object response) {
        int i = this.kind;
        Object target = this.target;
        // A target or response of the wrong type for its kind fails with a ClassCastException at
        // the cast.
        switch (i) {
            case 0:
                BlackListManager.UpdateTask.handleBlackList((BlackListManager.UpdateTask) target, (BlackList) response);
                return;
            default:
                ((ContactsManager) target).handleLimitsResponse((Limits) response);
                return;
        }
    }
}
