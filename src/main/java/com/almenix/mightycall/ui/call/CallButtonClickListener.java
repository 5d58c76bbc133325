/*
 * Sends a click on IncomingCallActivity to one of two handlers chosen by an integer fixed at
 * construction: type 0 calls handleHangUpClick, and any other type calls handleAcceptClick.
 */
package com.almenix.mightycall.ui.call;

import android.view.View;

public final class CallButtonClickListener implements View.OnClickListener {
    public final int type;
    public final IncomingCallActivity activity;

    public CallButtonClickListener(IncomingCallActivity incomingCallActivity, int type) {
        this.type = type;
        this.activity = incomingCallActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                activity.handleHangUpClick(view);
                return;
            // Every value other than 0 lands here, so both 1 and -5 accept.
            default:
                activity.handleAcceptClick(view);
                return;
        }
    }
}
