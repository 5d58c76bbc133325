/*
 * Routes each observed change to one of two static activity handlers, casting both the held
 * activity and the value to the types that handler needs.
 */
package com.almenix.mightycall.ui.problem;

import androidx.lifecycle.Observer;

import base.ActivityRef;

import com.android.volley.VolleyError;
import com.almenix.mightycall.ui.settings.ProfileActivity;

/**
 * Observer shared by two screens; {@code type} selects which activity handles the value.
 */
public final class ProblemStateObserver implements Observer {
    public final int type;
    public final ActivityRef activity;

    public ProblemStateObserver(ActivityRef activityRef, int type) {
        this.type = type;
        this.activity = activityRef;
    }

    @Override
    public final void onChanged(Object obj) {
        // Type 0 expects a problem activity and a VolleyError; any other type expects a profile
        // activity and an Integer, and a mismatch throws ClassCastException.
        switch (this.type) {
            case 0:
                ProblemActivity.showNetworkError((ProblemActivity) this.activity, (VolleyError) obj);
                return;
            default:
                ProfileActivity.onErrorMessage((ProfileActivity) this.activity, (Integer) obj);
                return;
        }
    }
}
