/*
 * A Volley error listener that picks its handler from the kind set at construction. Kind 0 logs a
 * blacklist error, 1 goes to the contacts limits handler that ignores it, 2 goes to the profile
 * user-fetch handler, and any other value goes to the subscription info handler.
 */
package com.almenix.mightycall.managers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorDispatcher implements Response.ErrorListener {
    public final int kind;

    public ErrorDispatcher(int i) {
        this.kind = i;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        int i = this.kind;
        switch (i) {
            case 0:
                BlackListManager.UpdateTask.logBlackListError(error);
                return;
            case 1:
                ContactsManager.handleUpdateLimitsError(error);
                return;
            case 2:
                ProfileManager.INSTANCE.onUserFetchError(error);
                return;
            default:
                ProfileManager.INSTANCE.onSubscriptionInfoError(error);
                return;
        }
    }
}
