/*
 * Pairs a result callback with a Volley error listener. Each call passes the stored l_2 target and
 * the value to a static handler.
 */
package com.almenix.mightycall.managers.push.aws;

import T9.l_2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.network.repositories.ProfileRepository;
import com.almenix.mightycall.ui.call.IncomingCallActivity;
import com.almenix.mightycall.ui.components.callwave.CallWave;
import com.almenix.mightycall.util.ApplicationStartupHelper;

// Forwards a result or a Volley error to the handler selected by kind.
public final class AwsResponseDispatcher implements callback.ResultCallback, Response.ErrorListener {

    public final int kind;
    public final l_2 target;

    public AwsResponseDispatcher(l_2 function1, int kind) {
        this.kind = kind;
        this.target = function1;
    }

    @Override
    public void onResult(Object obj) {
        // Kinds 0, 1, 3 and 4 are matched, and 2 or any other value falls to the startup helper.
        switch (kind) {
            case 0:
                AWSManager.deliverResultToCallback(target, obj);
                return;
            case 1:
                AWSManager.deliverValueToCallback(target, obj);
                return;
            case 3:
                IncomingCallActivity.forwardCallbackResult(target, obj);
                return;
            case 4:
                CallWave.forwardCallbackResult(target, obj);
                return;
            default:
                ApplicationStartupHelper.forwardCallbackResult(target, obj);
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors ignore kind and always reach the profile handler.
        ProfileRepository.forwardVolleyError(target, volleyError);
    }
}
