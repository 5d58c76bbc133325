/*
 * Callbacks that ItemTouchHelperCallback uses to report drag steps and the final drop position.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemMovedOnPosition(int position);
}
