/*
 * Combines a result callback, a Volley error listener and a Volley response listener in one class.
 * Each callback passes the stored l_2 target and the incoming value to a static handler. Kind
 * picks the handler for results and errors, but the response path ignores kind.
 */
package com.almenix.mightycall.managers.push.aws;

import T9.l_2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.models.models.BusinessNumbersResponse;
import com.almenix.mightycall.network.repositories.CommonRepository;
import com.almenix.mightycall.network.repositories.JournalRequestRepository;
import com.almenix.mightycall.network.repositories.ProfileRepository;
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp;

// Forwards a result, a response or a Volley error to the handler selected by kind.
public final class AwsListenerDispatcher implements callback.ResultCallback, Response.ErrorListener, Response.Listener {

    public final int kind;
    public final l_2 target;

    @Override
    public void onResult(Object obj) {
        // Only kind 0 goes to the endpoint handler, and any other kind goes to the player handler.
        switch (kind) {
            case 0:
                AWSManager.invokeRecreateEndpointSuccess(target, obj);
                return;
            default:
                CallRecordingPlayerComp.forwardOnPreparedSignal(target, obj);
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Kind 1 selects the download failure handler, and every other kind selects the profile
        // refresh one.
        switch (kind) {
            case 1:
                CommonRepository.downloadFileFailure(target, volleyError);
                return;
            default:
                ProfileRepository.deliverRefreshError(target, volleyError);
                return;
        }
    }

    @Override
    public void onResponse(Object response) {
        // The response is always cast to BusinessNumbersResponse whatever the kind, so any other
        // response type throws ClassCastException.
        JournalRequestRepository.onBusinessNumbersResponse(target, (BusinessNumbersResponse) response);
    }

    public AwsListenerDispatcher(l_2 function1, int kind) {
        this.kind = kind;
        this.target = function1;
    }
}
