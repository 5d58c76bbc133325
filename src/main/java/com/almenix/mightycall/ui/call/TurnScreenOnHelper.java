/*
 * Static wrapper that makes the given activity turn the screen on.
 */
package com.almenix.mightycall.ui.call;

public  final class TurnScreenOnHelper {
    public static void enableTurnScreenOn(IncomingCallActivity incomingCallActivity){
        incomingCallActivity.setTurnScreenOn(true);
    }
}
