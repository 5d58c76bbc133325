package com.almenix.mightycall.managers.state

import com.almenix.mightycall.ui.dialpad.DialpadState

/**
 * One published state of the dialpad and its call; CallStateManager.commit() builds a new one
 * each time, so every commit reaches the collectors.
 */
class CallState(
    val dialpadState: DialpadState,
    val lastIncomingCallBNumber: String,
    val lastIncomingCallPhone: String,
    val businessNumber: String,
    val businessNumbers: HashMap<String, String>,
    val transferNumber: String,
    val consultNumber: String
) {
    override fun toString(): String =
        "CallState(dialpadState=$dialpadState, businessNumbers=${businessNumbers.size})"
}
