/*
 * Callback that passes along the RecyclerView holder whose drag has just started.
 */
package com.almenix.mightycall.ui.settings.callreceiving.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDragStartListener {
    void onDragStarted(RecyclerView.ViewHolder viewHolder);
}
