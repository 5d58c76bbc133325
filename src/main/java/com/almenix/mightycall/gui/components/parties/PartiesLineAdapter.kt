/*
 * Binds participants to rows for PartiesComponent. While collapsed, row 0 stands for the call: it
 * shows a conference avatar when there is more than one row and carries the call status. Every
 * other row, and row 0 once expanded, shows a contact avatar with DEFAULT status. A row tap goes
 * to the listener, which may change the expanded state, and then every row is rebound.
 */
package com.almenix.mightycall.gui.components.parties

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R
import com.almenix.mightycall.util.MightyCallUtils

class PartiesLineAdapter(
    private var parties: ArrayList<Participant>,
    private var status: PartiesComponent.CallStatus,
    private val listener: PartiesLineAdapterListener
) :
    RecyclerView.Adapter<PartiesViewHolder>() {
    /**
     * Changed only through setExpandedState, which rebinds every row.
     */
    private var isExpanded = false

    fun getExpandedState(): Boolean {
        return isExpanded
    }

    fun setExpandedState(state:Boolean) {
        isExpanded = state
        notifyDataSetChanged()
    }

    fun setStatus(status: PartiesComponent.CallStatus) {
        this.status = status
        notifyDataSetChanged()
    }

    /**
     * Keeps the list reference itself, so later changes the component makes to it are seen on the
     * next rebind.
     */
    fun setParties(parties: ArrayList<Participant>) {
        this.parties = parties
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(item: ViewGroup, viewType: Int): PartiesViewHolder {
        val view = LayoutInflater.from(item.context)
            .inflate(R.layout.comp_parties_item, item, false)
        return PartiesViewHolder(view)
    }


    override fun getItemCount(): Int {
        return parties.count()
    }

    override fun onBindViewHolder(item: PartiesViewHolder, position: Int) {
        val participant = parties[position]

        if (position == 0 && isExpanded.not()) {
            if (itemCount > 1) {
                item.showAvatar(PartiesViewHolder.AvatarType.CONFERENCE, participant.avatar)
            } else {
                item.showAvatar(PartiesViewHolder.AvatarType.CONTACT, participant.avatar)
            }
            item.setStatus(status)
        } else {
            item.showAvatar(PartiesViewHolder.AvatarType.CONTACT, participant.avatar)
            item.setStatus(PartiesComponent.CallStatus.DEFAULT)
        }

        // A name that formats to the same value as the phone is cleared on the Participant object
        // itself, so the number is not shown twice.
        if (MightyCallUtils.formatPhoneNumber(participant.phone) == MightyCallUtils.formatPhoneNumber(participant.name)) {
            participant.name = ""
        }

        when {
            // A non-empty name becomes the title, with the formatted phone as subtitle. An empty
            // or null name puts the formatted phone in the title and hides the subtitle.
            participant.name != null -> {
                if (participant.name!!.isNotEmpty()) {
                    item.title.text = participant.name
                    item.subTitle.text = MightyCallUtils.formatPhoneNumber(participant.phone)
                    item.setSubtitleVisibility(true)
                } else {
                    item.title.text = MightyCallUtils.formatPhoneNumber(participant.phone)
                    item.setSubtitleVisibility(false)
                }
            }
            else -> {
                item.title.text = MightyCallUtils.formatPhoneNumber(participant.phone)
                item.setSubtitleVisibility(false)
            }
        }
        item.itemView.setOnClickListener(null)
        item.itemView.setOnClickListener {
            onViewClicked()
        }
    }

    /**
     * Rebinds after the listener runs, so rows reflect any expanded state it changed.
     */
    private fun onViewClicked() {
        listener.onLineViewClicked()
        notifyDataSetChanged()
    }
}
