/*
 * Drives a RecyclerView of a contact's history from a ContactHistoryEventListener, which supplies
 * every count, view type, item, header title and background, and receives the clicks.
 * onCreateViewHolder maps each view type to a layout and a holder. onBindViewHolder fills that
 * holder from a JournalItemViewModel built around the listener's JournalItem. Holders are
 * recycled, so each bind first hides the optional icons and texts and then shows only the ones
 * this item needs. The update methods change data through the listener and then call
 * notifyItemChanged, so the row is bound again.
 */
package com.almenix.mightycall.ui.contacts.rv

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.ui.journal.JournalItemViewModel
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.TimeHelper

import java.util.Locale

open class ContactHistoryAdapter internal constructor(private var activity: AppCompatActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "ContactHistoryAdapter"

    /**
     * Source of all rows and receiver of clicks; it must be set through
     * setOnContactHistoryEventListener before the RecyclerView asks for the item count, or the
     * lateinit access throws.
     */
    private lateinit var listener: ContactHistoryEventListener

    /**
     * Count and view type are passed on from the listener, so it alone decides which positions are
     * headers (0), entries (1 to 3) or the loading row (4).
     */
    override fun getItemCount(): Int = listener.itemCount

    override fun getItemViewType(position: Int): Int = listener.getItemViewType(position)

    fun getJournalItem(position: Int): JournalItem? = listener.getJournalItem(position)

    fun isItemInFirstPosition(position: Int): Boolean = listener.isItemInFirstPosition(position)

    fun isItemInLastPosition(position: Int): Boolean = listener.isItemInLastPosition(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var vh: RecyclerView.ViewHolder
        // Each branch casts the inflated root, so a layout whose root is not the expected
        // RelativeLayout or LinearLayout fails here with a ClassCastException.
        when (viewType) {
            HISTORY_HEADER -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_contact_history_list_date_item, parent, false) as RelativeLayout
                vh = ContactHistoryDateViewHolder(v)
            }
            // Type 1 has its own entry layout, while types 2 and 3 share a second one; all of them
            // bind through ContactHistoryViewHolder.
            1 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_contact_history_list_item, parent, false) as RelativeLayout
                vh = ContactHistoryViewHolder(v)
            }
            2, 3 -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.contact_history_item_three, parent, false) as RelativeLayout
                vh = ContactHistoryViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.progress_bar, parent, false) as LinearLayout
                vh = ContactHistoryLoadingViewHolder(v)
            }
        }
        return vh
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The branch follows the holder's own view type, which matches the class
        // onCreateViewHolder created for it, so the casts below hold.
        val viewType = viewHolder.itemViewType
        when (viewType) {
            HISTORY_HEADER -> {
                val contactHistoryDateViewHolder = viewHolder as ContactHistoryDateViewHolder
                val headerTitle = listener.setHeaderTitle(position)
                contactHistoryDateViewHolder.historyDateTextView.text = headerTitle
            }
            1, 2, 3 -> {
                val contactHistoryViewHolder = viewHolder as ContactHistoryViewHolder
                // When the listener has no item at this position, binding stops and the row keeps
                // what it already shows.
                val journalItem = getJournalItem(position) ?: return
                val journalItemViewModel = JournalItemViewModel(journalItem)

                val container = contactHistoryViewHolder.insideContainer

                //Set background
                container.background = listener.getItemBackground(position)

                contactHistoryViewHolder.blockedNumberImg.visibility = View.GONE

                //Set text
                setNumberContainer(journalItemViewModel, contactHistoryViewHolder)

                //Set type call img
                val typeCallImg = journalItemViewModel.getCallTypeImage()
                contactHistoryViewHolder.typeCallImg.setImageResource(typeCallImg)

                //Set read status
                val readStatus = journalItemViewModel.getReadStatusIcon()
                // Resource ids are positive, so a result of 0 or less means the item has no read
                // icon and the view is hidden.
                if (readStatus > 0) {
                    contactHistoryViewHolder.readImg.setImageResource(readStatus)
                    contactHistoryViewHolder.readImg.visibility = View.VISIBLE
                } else {
                    contactHistoryViewHolder.readImg.visibility = View.GONE
                }

                //Set play img
                if (position == listener.getCallRecordingPlayerPlayStatus(position)) {
                    contactHistoryViewHolder.readImg.setImageResource(R.drawable.vector_icon_play)
                    contactHistoryViewHolder.readImg.visibility = View.VISIBLE
                }

                //Set call icon
                contactHistoryViewHolder.callIndicatorImg.visibility = View.GONE
                if (journalItemViewModel.isItCallType()) {
                    contactHistoryViewHolder.callIndicatorImg.visibility = View.VISIBLE
                }

                //Set request card additional text field
                contactHistoryViewHolder.messageTextView.visibility = View.GONE
                contactHistoryViewHolder.messageImg.visibility = View.GONE
                contactHistoryViewHolder.vttTextView.visibility = View.GONE
                contactHistoryViewHolder.commentImg.visibility = View.GONE
                contactHistoryViewHolder.hubspotImg?.visibility = View.GONE
                contactHistoryViewHolder.salesforceImg?.visibility = View.GONE
                contactHistoryViewHolder.zohoImg?.visibility = View.GONE
                journalItemViewModel.getExternalContacts()?.forEach {
                    val system = it.system
                    if (system != null) {
                        when {
                            // Names are compared in lower case, so "Zoho", "zoho" and "ZOHO" all
                            // show the Zoho icon; several external contacts can show several
                            // icons, and null or unknown systems show none.
                            system.lowercase(Locale.ROOT) == "HubSpot".lowercase(Locale.ROOT) -> contactHistoryViewHolder.hubspotImg?.visibility = View.VISIBLE
                            system.lowercase(Locale.ROOT) == "SalesForce".lowercase(Locale.ROOT) -> contactHistoryViewHolder.salesforceImg?.visibility = View.VISIBLE
                            system.lowercase(Locale.ROOT) == "Zoho".lowercase(Locale.ROOT) -> contactHistoryViewHolder.zohoImg?.visibility = View.VISIBLE
                            else -> Log.d(TAG, "Unknown integration: $system")
                        }
                    }
                }

                // The message text, its icon and the comment icon appear only when the item has
                // this additional text; a comment without that text shows nothing.
                if (journalItemViewModel.getRequestCardAdditionalTextField() != null) {
                    contactHistoryViewHolder.messageTextView.visibility = View.VISIBLE
                    if (journalItemViewModel.getComment() != null) {
                        contactHistoryViewHolder.commentImg.visibility = View.VISIBLE
                    }
                    contactHistoryViewHolder.messageTextView.text = journalItemViewModel.getRequestCardAdditionalTextField()
                    journalItemViewModel.getMessageIcon()?.toInt()?.let {
                        contactHistoryViewHolder.messageImg.visibility = View.VISIBLE
                        contactHistoryViewHolder.messageImg.setImageResource(it)
                    }
                }

                // The user's time zone, built from timeZoneid and timeZone, is used for both the
                // voicemail duration and the entry time; with no user, nulls are passed to
                // User.getUserTimeZone.
                val user = MightyCallApplication.getInstance().user
                //Set voice mail duration
                journalItemViewModel.getVoiceMailDuration()?.let {
                    contactHistoryViewHolder.vttTextView.visibility = View.VISIBLE
                    // Reformats the duration from the "hh:mm:ss" pattern to "mm:ss" through
                    // TimeHelper, between the default and the user's time zone.
                    contactHistoryViewHolder.vttTextView.text = TimeHelper.changeDateAndTimeFormat(it,
                            "hh:mm:ss", "mm:ss", TimeHelper.DEFAULT_TIME_ZONE, User.getUserTimeZone(user?.timeZoneid, user?.timeZone))
                }
                //Set recorded status
                if (journalItemViewModel.isRecorded()) {
                    contactHistoryViewHolder.recordImg.visibility = View.VISIBLE
                } else {
                    contactHistoryViewHolder.recordImg.visibility = View.GONE
                }

                // Subclasses can override this to show a menu; the base version hides it.
                setDropDownMenu(contactHistoryViewHolder, journalItemViewModel, position)

                val time = journalItemViewModel.getTime(User.getUserTimeZone(user?.timeZoneid, user?.timeZone))
                // An empty string clears any time left by an earlier item when this item has none.
                if (time != null) {
                    contactHistoryViewHolder.timeTextView.text = time
                } else {
                    contactHistoryViewHolder.timeTextView.text = ""
                }

                // Replaces any earlier click listener on the recycled view and captures this
                // bind's view model and position.
                contactHistoryViewHolder.bNumberContainer.setOnClickListener {
                    onJournalRequestClicked(journalItemViewModel, position)
                }
            }

            HISTORY_EMPTY -> {
                val contactHistoryLoadingViewHolder = viewHolder as ContactHistoryLoadingViewHolder
                // The progress bar shows only while the listener is loading; otherwise the row
                // stays in place but empty.
                if (listener.isLoading) {
                    contactHistoryLoadingViewHolder.progressBar.visibility = View.VISIBLE
                } else {
                    contactHistoryLoadingViewHolder.progressBar.visibility = View.GONE
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A change notified with this payload, as in notifyItemChanged(position,
        // "swipe_action_skip_full_bind_payload"), leaves the row as drawn; other payloads are
        // ignored and the full bind runs.
        if (payloads.contains("swipe_action_skip_full_bind_payload")) {
            return
        }
        onBindViewHolder(holder, position)
    }

    open fun setDropDownMenu(contactHistoryViewHolder: ContactHistoryViewHolder, journalItemViewModel: JournalItemViewModel, position: Int) {
        // Base rendering has no more menu and centers the time text vertically.
        contactHistoryViewHolder.moreMenuImg.visibility = View.GONE
        contactHistoryViewHolder.timeTextView.gravity = Gravity.CENTER_VERTICAL
    }

    open fun setFloatingDateLayout(containerView: View?, date: String, notFloating: Boolean) {
        // Sets the date on the given header view and hides its container; the container comes
        // back, with the floating background and text color, only when notFloating is false. A
        // null view turns every step into a no-op, and a null activity skips the styling but still
        // shows the container.
        val historyDateTextView = containerView?.findViewById<TextView>(R.id.history_date_textview)
        historyDateTextView?.text = date
        val llContainer = containerView?.findViewById<LinearLayout>(R.id.df_llContainer)
        llContainer?.visibility = View.GONE

        if (!notFloating) {
            activity?.let {
                llContainer?.background = ContextCompat.getDrawable(it, R.drawable.call_history_date_floating)
                historyDateTextView?.setTextColor(ContextCompat.getColor(it, R.color.call_history_floating_date_text_color))
            }

            llContainer?.visibility = View.VISIBLE
        }
    }

    open fun setNumberContainer(journalItemViewModel: JournalItemViewModel, contactHistoryViewHolder: ContactHistoryViewHolder) {
        val bNumber = journalItemViewModel.getBNumber()
        val bNumberLabel = journalItemViewModel.getBNumberLabel()
        // A null number keeps whatever text the holder already had, while a null label hides the
        // label view.
        if (bNumber != null) {
            contactHistoryViewHolder.bNumberTextView.text = bNumber
        }
        if (bNumberLabel != null) {
            contactHistoryViewHolder.bNumberLabelTextView.text = bNumberLabel
            contactHistoryViewHolder.bNumberLabelTextView.visibility = View.VISIBLE
        } else {
            contactHistoryViewHolder.bNumberLabelTextView.visibility = View.GONE
        }
    }

    private fun onJournalRequestClicked(journalItemViewModel: JournalItemViewModel, position: Int) {
        listener.onHistoryCardClicked(journalItemViewModel, position)
    }

    fun setOnContactHistoryEventListener(listener: ContactHistoryEventListener) {
        this.listener = listener
    }

    fun updateJournalRequestCard(journalItemID: String?, position: Int, transcription: String?, vttResult: Boolean?) {
        // The listener updates its data first, so the rebind that notifyItemChanged triggers reads
        // the new transcription and result.
        listener.updateJournalRequestCard(journalItemID, position, transcription, vttResult)
        notifyItemChanged(position)
    }

    fun updateJournalRequestItem(position: Int, journalItem: JournalItem) {
        // Same order: the listener stores the item, then the row is bound again.
        listener.updateJournalRequestItem(journalItem)
        notifyItemChanged(position)
    }

    companion object {
        /** The view types of the date header row and of the loading row. */
        const val HISTORY_HEADER = 0
        const val HISTORY_EMPTY = 4
    }
}
