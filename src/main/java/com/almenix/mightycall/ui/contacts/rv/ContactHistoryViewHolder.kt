/*
 * Holds the views of one contact history row, so that a RecyclerView adapter can fill them without
 * looking each one up again on every bind. Every view is found once by id inside the
 * RelativeLayout given to the constructor. The fields typed as non-null require their ids to be in
 * that layout; if findViewById returns null for one of them, the Kotlin null check fails and
 * construction throws.
 */
package com.almenix.mightycall.ui.contacts.rv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R

class ContactHistoryViewHolder(v: RelativeLayout):
    RecyclerView.ViewHolder(v) {
    var container: RelativeLayout = v.findViewById(R.id.container)
    var insideContainer: RelativeLayout = v.findViewById(R.id.inside_container)
    var mainContainer: ConstraintLayout = v.findViewById(R.id.main_container)
    var bNumberContainer: LinearLayout = v.findViewById(R.id.b_number_container)
    var timeContainer: LinearLayoutCompat = v.findViewById(R.id.time_container)
    var typeCallImgContainer: ConstraintLayout = v.findViewById(R.id.type_call_img_container)

    var messageTextView: TextView = v.findViewById(R.id.message_tv)
    var messageImg: ImageView = v.findViewById(R.id.message_img)
    var vttTextView: TextView = v.findViewById(R.id.vtt_tv)
    var commentImg: ImageView = v.findViewById(R.id.comment_img)
    var typeCallImg: ImageView = v.findViewById(R.id.type_call_img)
    var recordImg: ImageView = v.findViewById(R.id.cassette_img)
    var readImg: ImageView = v.findViewById(R.id.read_img)
    var blockedNumberImg: ImageView = v.findViewById(R.id.blocked_number_img)

    var bNumberTextView: TextView = v.findViewById(R.id.b_number_tv)
    var bNumberLabelTextView: TextView = v.findViewById(R.id.b_number_label_tv)

    var timeTextView: TextView = v.findViewById(R.id.time_tv)
    var moreMenuImg: ImageView = v.findViewById(R.id.more_img)
    var callIndicatorImg: View = v.findViewById(R.id.indicator_img)

    /**
     * These three fields are nullable, so a row layout may leave them out and construction still
     * succeeds; any code that uses them must check for null first.
     */
    var hubspotImg: ImageView? = v.findViewById(R.id.hubspot_img)
    var salesforceImg: ImageView? = v.findViewById(R.id.salesforce_img)
    var zohoImg: ImageView? = v.findViewById(R.id.zoho_img)
}
