package com.almenix.mightycall.ui.journal

import androidx.recyclerview.widget.RecyclerView

// Matches view holders whose view type is 1, 2 or 3.
object JournalItemViewTypeFilter : (RecyclerView.ViewHolder) -> Boolean {
    /**
     * Any other view type, including 0, gives false.
     */
    override fun invoke(holder: RecyclerView.ViewHolder): Boolean =
        holder.itemViewType == 1 ||
                holder.itemViewType == 2 ||
                holder.itemViewType == 3
}
