/*
 * One listener type serves two player actions, picked by kind: 0 runs the setup handler and any
 * other value runs the back/forward handler, each given the component and the clicked view.
 */
package com.almenix.mightycall.ui.components.player;

import android.view.View;

public final class PlayerClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final CallRecordingPlayerComp comp;

    /**
     * The constructor takes the component first and kind second, the reverse of the field order.
     */
    public PlayerClickListener(CallRecordingPlayerComp callRecordingPlayerComp, int kind) {
        this.kind = kind;
        this.comp = callRecordingPlayerComp;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0) {
            CallRecordingPlayerComp comp = this.comp;
            CallRecordingPlayerComp$setupLiveData$1$1.onPlayerSetupClick(comp, view);
        } else {
            CallRecordingPlayerComp comp = this.comp;
            CallRecordingPlayerComp.handleBackForwardClick(comp, view);
        }
    }
}
