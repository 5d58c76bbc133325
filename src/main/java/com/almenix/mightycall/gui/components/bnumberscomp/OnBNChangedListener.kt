/*
 * Callbacks the component sends for a tap, a number choice and the dialog opening or being
 * cancelled.
 */
package com.almenix.mightycall.gui.components.bnumberscomp

interface OnBNChangedListener {
    fun onBNumberClicked()
    fun onBNumberChanged(bNumber: String?)
    fun onBNumberAlertStateChanged(openState: Boolean)
}
