/*
 * Lets one object stand in for both a result callback and a Volley error listener. The constructor
 * stores a kind and an l_2 target, and each callback passes the target and the incoming value to a
 * static handler chosen by kind. The two switches read the same kind but list different cases, so
 * one instance can serve either side.
 */
package com.almenix.mightycall.managers.push.aws;

import T9.l_2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.network.repositories.AccountRepository;
import com.almenix.mightycall.network.repositories.JournalRequestRepository;
import com.almenix.mightycall.network.repositories.TeamRepository;
import com.almenix.mightycall.sip.SIPManager;
import com.almenix.mightycall.ui.call.IncomingCallActivity;
import com.almenix.mightycall.ui.settings.diagnostics.DiagnosticsActivity;

// Forwards a result or a Volley error to the handler selected by kind.
public final class AwsCallbackDispatcher implements callback.ResultCallback, Response.ErrorListener {

    public final int kind;
    public final l_2 target;

    @Override
    public void onResult(Object obj) {
        // Kinds 0, 4, 5 and 6 have their own handlers, and every other value, including 1, 2 and
        // 3, goes to the diagnostics handler. For example, an instance built with kind 1 for
        // billing errors would send any onResult call there.
        switch (kind) {
            case 0:
                AWSManager.invokeUnregisterCallback(target, obj);
                return;
            case 4:
                SIPManager.invokeCallWaitingBeepCallback(target, obj);
                return;
            case 5:
                SIPManager.invokeUserInfoCallback(target, obj);
                return;
            case 6:
                IncomingCallActivity.invokeOnStartCallback(target, obj);
                return;
            default:
                DiagnosticsActivity.dispatchPerformTestResult(target, obj);
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only kinds 1 and 2 are matched here, and any other kind, including 0 and 4 to 6, reaches
        // the team error handler.
        switch (kind) {
            case 1:
                AccountRepository.getBillingInfoFailure(target, volleyError);
                return;
            case 2:
                JournalRequestRepository.onGetRequestError(target, volleyError);
                return;
            default:
                TeamRepository.deliverTeamError(target, volleyError);
                return;
        }
    }

    /**
     * The target comes first and the kind second, the reverse of the AwsCallableDispatcher
     * constructor.
     */
    public AwsCallbackDispatcher(l_2 function1, int kind) {
        this.kind = kind;
        this.target = function1;
    }
}
