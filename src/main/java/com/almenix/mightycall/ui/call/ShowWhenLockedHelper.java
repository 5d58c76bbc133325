/*
 * Static wrapper that lets the given activity show over the lock screen.
 */
package com.almenix.mightycall.ui.call;

public  final class ShowWhenLockedHelper {

    public static void enableShowWhenLocked(IncomingCallActivity incomingCallActivity){
        incomingCallActivity.setShowWhenLocked(true);
    }
}
