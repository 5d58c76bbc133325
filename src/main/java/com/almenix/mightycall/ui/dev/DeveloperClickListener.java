/*
 * Sends a view click to one of two DeveloperActivity static handlers, chosen by the index fixed at
 * construction, along with the stored activity and the clicked view.
 */
package com.almenix.mightycall.ui.dev;

import android.view.View;

public final class DeveloperClickListener implements View.OnClickListener {
    public final int index;
    public final DeveloperActivity activity;

    public DeveloperClickListener(DeveloperActivity developerActivity, int index) {
        this.index = index;
        this.activity = developerActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is tested: index 0 resets feedback, and any other value, such as 1 or -3, runs
        // the speed test.
        switch (this.index) {
            case 0:
                DeveloperActivity.onResetFeedbackClicked(this.activity, view);
                return;
            default:
                DeveloperActivity.onSpeedTestClicked(this.activity, view);
                return;
        }
    }
}
