/*
 * Callbacks for a bottom sheet's state, its open or closed status, button taps and menu
 * selections.
 */
package com.almenix.mightycall.ui.components;

import com.almenix.mightycall.routing.Router;

public interface OnBottomSheetListener {

    void onBottomSheetStateChanged(int newState);

    void onBottomSheetStatusChanged(boolean isOpen);

    void onBottomSheetClicked(BottomSheetComp.BottomSheetButtons button);

    void onBottomSheetMenuClicked(Router.MCFragments menuFragment);
}
