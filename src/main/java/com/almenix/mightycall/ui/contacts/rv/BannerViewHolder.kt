/*
 * Holds the banner row's sync and skip buttons, found by id once when the holder is created, so
 * callers can attach click handlers.
 */
package com.almenix.mightycall.ui.contacts.rv

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var syncButton: Button = itemView.findViewById(R.id.sync_history_button)
    var skipButton: Button = itemView.findViewById(R.id.skip_button)
}
