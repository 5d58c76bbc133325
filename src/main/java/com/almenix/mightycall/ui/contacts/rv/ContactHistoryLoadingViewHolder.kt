/*
 * Holds the loading row's progress bar, which ContactHistoryAdapter shows or hides on each bind
 * from the listener's loading state.
 */
package com.almenix.mightycall.ui.contacts.rv

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R

class ContactHistoryLoadingViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var progressBar: ProgressBar = itemView.findViewById(R.id.loading_progress_bar)
}
