/*
 * Defers the start of a call. It captures the view model, SIP manager, number, parameter map and
 * h.c_2 value, so that DialpadViewModel.forwardStartCall runs whenever this runnable is executed.
 */
package com.almenix.mightycall.ui.dialpad;

import com.almenix.mightycall.sip.SIPManager;

import java.util.HashMap;
import java.util.Map;

public final class DialpadSipRunnable implements Runnable {
    public final DialpadViewModel viewModel;
    public final SIPManager sipManager;
    public final String number;
    public final Map params;
    public final h.c_2 activityRef;

    public DialpadSipRunnable(DialpadViewModel dialpadViewModel, SIPManager sipManager, String number, HashMap hashMap, h.c_2 activityRef) {
        this.viewModel = dialpadViewModel;
        this.sipManager = sipManager;
        this.number = number;
        // The map is stored by reference, so entries the caller adds before run() executes are
        // passed on.
        this.params = hashMap;
        this.activityRef = activityRef;
    }

    @Override
    public final void run() {
        Map map = this.params;
        h.c_2 activityRef = this.activityRef;
        DialpadViewModel.forwardStartCall(this.viewModel, this.sipManager, this.number, map, activityRef);
    }
}
