/*
 * Holds the date header row: the text view that ContactHistoryAdapter fills with the listener's
 * header title, plus a private reference to the row's container.
 */
package com.almenix.mightycall.ui.contacts.rv

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R

internal class ContactHistoryDateViewHolder(v: RelativeLayout) : RecyclerView.ViewHolder(v) {
    var historyDateTextView: TextView = v.findViewById(R.id.history_date_textview)
    private val contactHistoryDateItemContainer: LinearLayout = v.findViewById(R.id.df_llContainer)
}
