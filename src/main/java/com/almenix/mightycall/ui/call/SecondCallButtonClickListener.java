/*
 * Sends a click on IncomingCallActivity to one of two handlers chosen by an integer fixed at
 * construction: type 0 calls handleRejectClick, and any other type calls handleGoToAppClick.
 */
package com.almenix.mightycall.ui.call;

import android.view.View;

public final class SecondCallButtonClickListener implements View.OnClickListener {
    public final int type;
    public final IncomingCallActivity activity;

    public SecondCallButtonClickListener(IncomingCallActivity incomingCallActivity, int type) {
        this.type = type;
        this.activity = incomingCallActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                activity.handleRejectClick(view);
                return;
            // Every value other than 0 lands here, so both 1 and 7 go to the app.
            default:
                activity.handleGoToAppClick(view);
                return;
        }
    }
}
