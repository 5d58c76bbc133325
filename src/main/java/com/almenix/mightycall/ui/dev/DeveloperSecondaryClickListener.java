/*
 * Uses the same index dispatch as DeveloperClickListener, but index 0 opens the current
 * configuration handler and every other index runs the notification test.
 */
package com.almenix.mightycall.ui.dev;

import android.view.View;

public final class DeveloperSecondaryClickListener implements View.OnClickListener {
    public final int index;
    public final DeveloperActivity activity;

    public DeveloperSecondaryClickListener(DeveloperActivity developerActivity, int index) {
        this.index = index;
        this.activity = developerActivity;
    }

    @Override
    public final void onClick(View view) {
        // Any non-zero index, including a negative one, falls through to the notification test.
        switch (this.index) {
            case 0:
                DeveloperActivity.onCurrentConfigurationClicked(this.activity, view);
                return;
            default:
                DeveloperActivity.onNotificationTestClicked(this.activity, view);
                return;
        }
    }
}
