/*
 * Caches every view of one contact history row once per inflated item: the containers, the
 * call-type icon, the recording and unread markers, the number and its label, the message text,
 * and the time. An adapter can then fill these views directly on each bind.
 */
package com.almenix.mightycall.gui.contacts.rv

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R

class ContactHistoryViewHolder(v: RelativeLayout) : RecyclerView.ViewHolder(v) {

    /**
     * Assigning the lookup to a non-null declared type adds a null check, so a missing id fails at
     * construction.
     */
    var container: RelativeLayout = v.findViewById(R.id.history_item_container)

    var insideContainer: LinearLayout = v.findViewById(R.id.history_item_inside_container)
    var messageContainer: LinearLayout = v.findViewById(R.id.history_item_message_container)
    /**
     * The non-null assertions on these lookups also fail fast if the layout lacks an id.
     */
    var typeCall = v.findViewById<ImageView>(R.id.history_item_type_call_ImageView)!!
    var recordImg = v.findViewById<ImageView>(R.id.history_item_call_record_ImageView)!!
    var readImg = v.findViewById<ImageView>(R.id.history_item_unread_ImageView)!!
    var bNumberTextView = v.findViewById<TextView>(R.id.history_item_bnumber_TextView)!!
    var bNumberLabelTextView = v.findViewById<TextView>(R.id.history_item_bnumber_label_TextView)!!
    var message = v.findViewById<TextView>(R.id.history_item_message_TextView)!!
    var time = v.findViewById<TextView>(R.id.history_item_time_TextView)!!
}
