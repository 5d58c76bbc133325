package com.almenix.mightycall.ui

/**
 * The intro steps [MainActivity] runs one after another before it shows the main screen.
 */
enum class InitStep {
    PERMISSIONS,
    PAYMENT_CHECK
}
