/*
 * Delivers observed values by kind: kind 0 expects a SipEvent for MainActivity, while kind 1 and
 * the default branch expect Booleans for the problem and profile screens.
 */
package com.almenix.mightycall.ui;

import androidx.lifecycle.Observer;

import com.almenix.mightycall.managers.state.SipEvent;
import com.almenix.mightycall.ui.problem.ProblemActivity;
import com.almenix.mightycall.ui.settings.ProfileActivity;

public final class SipEventObserver implements Observer {
    public final int kind;
    public final h.c_2 activity;

    public SipEventObserver(h.c_2 activityRef, int i) {
        this.kind = i;
        this.activity = activityRef;
    }

    @Override
    public final void onChanged(Object obj) {
        // The stored object is cast to the screen class matching kind. One observer type can
        // therefore serve several screens, as long as each instance is created with its own kind.
        switch (this.kind) {
            case 0:
                MainActivity.onSipEventChanged((MainActivity) this.activity, (SipEvent) obj);
                return;
            case 1:
                ProblemActivity.onSuccess((ProblemActivity) this.activity, (Boolean) obj);
                return;
            default:
                ProfileActivity.onBackPressedEvent((ProfileActivity) this.activity, (Boolean) obj);
                return;
        }
    }
}
