package com.almenix.mightycall.ui.account

/**
 * What a tap on the maintenance card asks for: call support or message it.
 */
enum class AccountMaintenanceAction {
    PHONE,
    MESSAGE
}
