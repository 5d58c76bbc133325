/*
 * Reports a click on one TUIButtons entry together with a Boolean state.
 */
package com.almenix.mightycall.gui.components

interface OnTUIListener {

    fun onButtonClicked(button: TUIButtons, state : Boolean)
}
