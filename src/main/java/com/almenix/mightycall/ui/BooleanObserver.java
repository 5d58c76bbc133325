/*
 * Hands each observed Boolean to the main screen or the problem screen, depending on kind, after
 * casting the stored object to that screen's class.
 */
package com.almenix.mightycall.ui;

import androidx.lifecycle.Observer;

import com.almenix.mightycall.ui.problem.ProblemActivity;

public final class BooleanObserver implements Observer {
    public final int kind;
    public final h.c_2 activity;

    public BooleanObserver(h.c_2 activityRef, int i) {
        this.kind = i;
        this.activity = activityRef;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                // booleanValue() unboxes here, so a null emission throws NullPointerException in
                // this branch, while the default branch passes the Boolean on, null included.
                MainActivity.onCallWaitingChanged((MainActivity) this.activity, ((Boolean) obj).booleanValue());
                return;
            default:
                ProblemActivity.onBackRequested((ProblemActivity) this.activity, (Boolean) obj);
                return;
        }
    }
}
