/*
 * Holds the sync-now and sync-later buttons of a banner row, so an adapter can attach click
 * handlers without looking them up again.
 */
package com.almenix.mightycall.gui.contacts.rv

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var syncButton: Button = itemView.findViewById(R.id.banner_sync_now_Btn)
        var skipButton: Button = itemView.findViewById(R.id.banner_sync_later_Btn)
    }
