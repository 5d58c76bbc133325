package com.almenix.mightycall.ui.account

/**
 * Account flags shared by the main screen, its menu and the push notifications.
 */
object AccountState {
    /** The menu's account item shows a dot. */
    var showAccountIconDot = false

    /** The main screen skips its own payment check: a payment push has told the user already. */
    var disableCheckInMainActivity = false
}
