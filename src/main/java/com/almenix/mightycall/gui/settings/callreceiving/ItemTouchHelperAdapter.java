/*
 * Declares the callbacks for moving a list item and reporting where it finally lands.
 */
package com.almenix.mightycall.gui.settings.callreceiving;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemMovedOnPosition(int position);
}
