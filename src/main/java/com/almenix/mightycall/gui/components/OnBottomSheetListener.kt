/*
 * Callbacks from BottomSheetComp that report menu selections as Router.MCFragments, button clicks
 * as BottomSheetButtons, a Boolean status and integer behavior states.
 */
package com.almenix.mightycall.gui.components

import com.almenix.mightycall.routing.Router

interface OnBottomSheetListener {

    fun onBottomSheetMenuClicked(item : Router.MCFragments)
    fun onBottomSheetClicked(item: BottomSheetComp.BottomSheetButtons)
    fun onBottomSheetStatusChanged(status: Boolean)
    fun onBottomSheetStateChanged(bottomSheetBehaviorState : Int)
}
