/*
 * Wraps one of three static tasks as a Callable. The integer kind picks the task, and call() casts
 * the untyped target to the type that task takes.
 */
package com.almenix.mightycall.managers.push.aws;

import android.content.SharedPreferences;

import com.almenix.mightycall.ui.call.IncomingCallActivity;
import com.almenix.mightycall.util.ApplicationStartupHelper;

import java.util.concurrent.Callable;

// Runs the task selected by kind with the given target.
public final class AwsCallableDispatcher implements Callable {

    public final int kind;
    public final Object target;

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                return AWSManager.registerTask((AWSManager) target);
            case 1:
                return IncomingCallActivity.lookupContactByPhone((String) target);
            // Every kind other than 0 or 1 lands here, so the target must then be a
            // SharedPreferences; any other object fails the cast with a ClassCastException.
            default:
                return ApplicationStartupHelper.runLeakCanaryInitTask((SharedPreferences) target);
        }
    }

    public AwsCallableDispatcher(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }
}
