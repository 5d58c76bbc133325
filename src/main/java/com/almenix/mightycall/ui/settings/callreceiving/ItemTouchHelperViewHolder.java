/*
 * Hooks a row holder receives when a drag starts and when it ends.
 */
package com.almenix.mightycall.ui.settings.callreceiving;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
