/*
 * Passes each observed value to one of four screen handlers selected by kind. The stored object is
 * cast to that screen's class, and the value to Boolean or, for the problem screen, Integer.
 */
package com.almenix.mightycall.ui;

import androidx.lifecycle.Observer;

import com.almenix.mightycall.ui.problem.ProblemActivity;
import com.almenix.mightycall.ui.settings.ProfileActivity;
import com.almenix.mightycall.ui.settings.StorageActivity;

public final class ValueObserver implements Observer {
    public final int kind;
    public final h.c_2 activity;

    public ValueObserver(h.c_2 activityRef, int i) {
        this.kind = i;
        this.activity = activityRef;
    }

    @Override
    public final void onChanged(Object obj) {
        // Any kind above 2 reaches the storage screen's back handler. Casts to Boolean and Integer
        // accept null, so a null value reaches the handler instead of failing here.
        switch (this.kind) {
            case 0:
                MainActivity.onCallWaveVisibilityChanged((MainActivity) this.activity, (Boolean) obj);
                return;
            case 1:
                ProblemActivity.showFailMessage((ProblemActivity) this.activity, (Integer) obj);
                return;
            case 2:
                ProfileActivity.onSaveSuccess((ProfileActivity) this.activity, (Boolean) obj);
                return;
            default:
                StorageActivity.handleBackPressed((StorageActivity) this.activity, (Boolean) obj);
                return;
        }
    }
}
