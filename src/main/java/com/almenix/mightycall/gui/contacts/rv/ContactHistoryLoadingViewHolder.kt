/*
 * Holds the progress bar of a loading row, looked up once when the holder is created.
 */
package com.almenix.mightycall.gui.contacts.rv

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R

class ContactHistoryLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * A missing id throws here, at construction.
     */
    var progressBar = itemView.findViewById<ProgressBar>(R.id.recyclerview_progressBar)!!
}
