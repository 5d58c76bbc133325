/*
 * Receives the four clicks that CallButtonsComp forwards once this listener is registered.
 */
package com.almenix.mightycall.gui.components

interface OnCallButtonsListener {

    fun onStartCallButtonClicked()
    fun onEndCallButtonClicked()
    fun onAddCallButtonClicked()
    fun onTransferCallButtonClicked()
}
