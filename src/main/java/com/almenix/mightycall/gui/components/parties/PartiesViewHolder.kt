/*
 * Holds the views of one party row in a list and switches its avatar, subtitle and call-status
 * overlay. The three avatar views share one slot: showAvatar hides all of them and then makes
 * exactly one visible. When a URI is given, it loads a remote image through Glide. The status and
 * subtitle setters only toggle visibility or swap drawables, so callers set the title and subtitle
 * text on the fields directly.
 */
package com.almenix.mightycall.gui.components.parties

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.almenix.mightycall.R

class PartiesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var title: TextView = itemView.findViewById(R.id.textViewTitle)
    var subTitle: TextView = itemView.findViewById(R.id.textViewSubTitle)
    var avatarContact: ImageView = itemView.findViewById(R.id.imageViewAvatarContact)
    var avatarConference: ImageView = itemView.findViewById(R.id.imageViewAvatarConference)
    var avatarTeam: ImageView = itemView.findViewById(R.id.imageViewAvatarTeam)

    var statusView: ImageView = itemView.findViewById(R.id.imageViewStatus)

    enum class AvatarType {
        CONTACT, CONFERENCE, TEAM
    }

    /**
     * When a URI is present, the contact view is used whatever the avatar type, with the contact
     * icon as the placeholder while loading. For example, a TEAM party with a photo shows that
     * photo, circle-cropped, in the contact view.
     */
    fun showAvatar(avatar: AvatarType, uri: Uri?) {
        avatarContact.visibility = View.INVISIBLE
        avatarConference.visibility = View.INVISIBLE
        avatarTeam.visibility = View.INVISIBLE

        if (uri != null) {
            avatarContact.apply {
                Glide.with(itemView)
                    .load(uri)
                    .placeholder(R.drawable.ic_i_40_contact)
                    .circleCrop()
                    .into(avatarContact)
                visibility = View.VISIBLE
            }
            return
        }

        // Clearing cancels any load still pending from an earlier bind of this recycled holder, so
        // a late image cannot replace the default icon set on the next line.
        Glide.with(itemView).clear(avatarContact)
        avatarContact.setImageResource(R.drawable.ic_i_40_contact)
        // Without a URI the chosen type decides which of the three views shows.
        when (avatar) {
            AvatarType.CONTACT -> avatarContact
            AvatarType.CONFERENCE -> avatarConference
            AvatarType.TEAM -> avatarTeam
        }.apply { visibility = View.VISIBLE }
    }

    fun setSubtitleVisibility(visible: Boolean) {
        if (visible) {
            subTitle.visibility = View.VISIBLE
        } else {
            subTitle.visibility = View.GONE
        }
    }

    /**
     * DEFAULT hides the overlay; each other status shows it with its own drawable.
     */
    fun setStatus(status: PartiesComponent.CallStatus) {
        statusView.apply {
            // Visibility is set first so that every non-default status ends up visible even if a
            // previous bind hid the overlay; DEFAULT then hides it again.
            visibility = View.VISIBLE

            when (status) {
                PartiesComponent.CallStatus.DEFAULT -> {
                    visibility = View.GONE
                }
                PartiesComponent.CallStatus.INCOMING -> {
                    setImageResource(R.drawable.ic_i_overlay_incoming)
                }
                PartiesComponent.CallStatus.OUTGOING -> {
                    setImageResource(R.drawable.ic_i_overlay_outgoing)
                }
                PartiesComponent.CallStatus.CONSULT -> {
                    setImageResource(R.drawable.ic_i_overlay_added)
                }
                PartiesComponent.CallStatus.HOLD_LINE -> {
                    setImageResource(R.drawable.ic_i_overlay_paused)
                }
            }
        }
    }
}
