/*
 * Caches the date label and its container for a date-header row in a history list. The root view
 * passed in must be a RelativeLayout.
 */
package com.almenix.mightycall.gui.contacts.rv

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R

class ContactHistoryDateViewHolder(v: RelativeLayout) : RecyclerView.ViewHolder(v) {

    /**
     * The non-null assertion makes a layout without this id fail when the holder is built.
     */
    var historyDateTextView = v.findViewById<TextView>(R.id.contact_history_date_item_TextView)!!

    var contactHistoryDateItemContainer: LinearLayout = v.findViewById(R.id.contact_history_date_item_container)
}
