/*
 * Shows contact search results for composing a message, taking its row count, items and match
 * state from a data provider. When the provider reports no exact contact match, position 0 becomes
 * a create row and each contact row reads the item one position earlier. Taps go to the listener:
 * the create row's container sends to no number, its button asks to create a contact, and a
 * contact row sends to that contact's phone.
 */
package com.almenix.mightycall.ui.message.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.R
import com.almenix.mightycall.models.types.NameEntry

class NewMessageAdapter(private var dataProvider: NewMessageAdapterDataProvider,
                        var listener: NewMessageAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface NewMessageAdapterListener {
        fun onCreateContactSelected()
        fun onSendSMSSelected(number: String?)
    }

    interface NewMessageAdapterDataProvider {
        fun getItemAtPosition(position: Int): NameEntry?
        fun getCount(): Int
        val isContactFound: Boolean
        fun getCreateItemName(): String?
    }

    override fun getItemCount() : Int {
        return dataProvider.getCount()
    }

    /**
     * Only position 0 can be a create row, and only while isContactFound is false; every other
     * position is a contact row.
     */
    override fun getItemViewType(position: Int) : Int {
        val type =  if (position == 0 && !dataProvider.isContactFound) VIEW_TYPE_CREATE else VIEW_TYPE_CONTACT
        return  type
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int) : RecyclerView.ViewHolder {
        return when (type) {
            VIEW_TYPE_CREATE -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.new_message_create_layout, parent, false) as ConstraintLayout
                NewMessageCreateViewHolder(layout)
            }
            else -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.new_message_contact_layout, parent, false) as ConstraintLayout
                NewMessageContactViewHolder(layout)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_CREATE -> {
                // If the provider reports a match by bind time, the create row is left unbound.
                if (dataProvider.isContactFound) return
                val holderCreate = holder as NewMessageCreateViewHolder

                holderCreate.getName()?.text = dataProvider.getCreateItemName()

                holderCreate.getContainer()?.setOnClickListener {
                    this.listener.onSendSMSSelected(null)
                }
                holderCreate.getCreateButton()?.setOnClickListener {
                    this.listener.onCreateContactSelected()
                }
            }
            VIEW_TYPE_CONTACT -> {
                // The "create" row takes position 0 when no exact contact matched
                val p = if (!dataProvider.isContactFound) position - 1 else position
                val holderContact = holder as NewMessageContactViewHolder

                // A null item, such as a position past the provider's list, leaves the holder as
                // it was.
                val item = dataProvider.getItemAtPosition(p)
                if (item == null) return

                // All three text views are hidden first because holders are reused, so a row never
                // keeps the layout of the item it showed before.
                holderContact.getName()?.visibility = View.GONE
                holderContact.getNumber()?.visibility = View.GONE
                holderContact.getNameOneLine()?.visibility = View.GONE

                // An entry whose name equals its phone has no separate name, so it is shown once
                // on a single line.
                if (item.name == item.phone) {
                    holderContact.getNameOneLine()?.visibility = View.VISIBLE
                    holderContact.getNameOneLine()?.text = item.name
                } else {
                    holderContact.getName()?.visibility = View.VISIBLE
                    holderContact.getNumber()?.visibility = View.VISIBLE
                    holderContact.getName()?.text = item.name
                    holderContact.getNumber()?.text = item.phone
                }

                holderContact.getAvatar()?.setImageURI(item.avatar)
                holderContact.getContainer()?.setOnClickListener {
                    this.listener.onSendSMSSelected(item.phone)
                }
            }
            else -> {}
        }
    }

    companion object {
        const val VIEW_TYPE_CREATE = 0
        const val VIEW_TYPE_CONTACT = 1
    }
}
