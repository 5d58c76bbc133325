/*
 * Feeds a contact's call history into a RecyclerView as date rows, call rows and a loading row,
 * and supplies the sticky date headers. A JournalItemsViewModel, built from the journal items and
 * the user's time zone, decides each position's view type, date text, background and margins. The
 * adapter only inflates layouts and copies those values into holders. updateView and the non-null
 * setLoading refresh state and redraw the whole list. Taps on a call card go to the registered
 * listener, which must be set before any card is tapped because it is lateinit.
 */
package com.almenix.mightycall.gui.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.contacts.rv.ContactHistoryDateViewHolder
import com.almenix.mightycall.gui.contacts.rv.ContactHistoryLoadingViewHolder
import com.almenix.mightycall.gui.contacts.rv.ContactHistoryViewHolder
import com.almenix.mightycall.gui.contacts.rv.HeaderItemDecoration
import com.almenix.mightycall.models.JournalItem
import com.almenix.mightycall.types.User
import com.almenix.mightycall.viewmodels.JournalItemViewModel
import com.almenix.mightycall.viewmodels.JournalItemsViewModel

import java.util.TimeZone

class ContactHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>,
  View.OnClickListener, HeaderItemDecoration.StickyHeaderInterface {

  private var isLoading: Boolean? = false
  private var firstPosition: Boolean? = false
  private lateinit var listener: ContactHistoryEventListener

  private var journalItemsViewModel: JournalItemsViewModel? = null
  private var context: Context? = null

  /**
   * The view model and context are created only for a non-null list; the other members expect both
   * to be present.
   */
  constructor(context: Context?, journalItems: ArrayList<JournalItem>?) {
    if (journalItems != null) {
      journalItemsViewModel = JournalItemsViewModel(journalItems, getUserTimeZone())
      this.context = context
    }
  }

  fun isLoading(): Boolean? {
    return isLoading
  }

  /**
   * Passing a nullable value selects this overload, which stores the flag without redrawing. A
   * plain Boolean selects setLoading(state) below, which also notifies the list.
   */
  fun setLoading(isLoading: Boolean?) {
    this.isLoading = isLoading
  }

  fun getFirstPosition(): Boolean? {
    return firstPosition
  }

  fun setFirstPosition(firstPosition: Boolean?) {
    this.firstPosition = firstPosition
  }

  /**
   * The current loading flag is passed along with the new data. notifyDataSetChanged then rebinds
   * every row, since positions can shift.
   */
  fun updateView(journalItems: ArrayList<JournalItem>) {
    journalItemsViewModel!!.updateData(journalItems, isLoading)
    this.notifyDataSetChanged()
  }

  fun setOnContactHistoryEventListener(listener: ContactHistoryEventListener) {
    this.listener = listener
  }

  override fun onClick(v: View) {
    listener.onHistoryCardClicked(v)
  }

  /**
   * View type 0 is a date row and 1 is a call row. Any other value, including the 2 handled in
   * onBindViewHolder, gets the loading layout. Each cast must match the root element of its layout
   * file.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder
    when (viewType) {
      0 -> {
        val inflater = LayoutInflater.from(parent.context)
        val dateLayout = inflater.inflate(R.layout.contact_history_date_item, parent, false) as RelativeLayout
        viewHolder = ContactHistoryDateViewHolder(dateLayout)
      }
      1 -> {
        val itemLayout = LayoutInflater.from(parent.context)
          .inflate(R.layout.contact_history_item, parent, false) as RelativeLayout
        viewHolder = ContactHistoryViewHolder(itemLayout)
      }
      else -> {
        val loadingLayout = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_loading, parent, false) as LinearLayout
        viewHolder = ContactHistoryLoadingViewHolder(loadingLayout)
      }
    }
    return viewHolder
  }

  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    val jItem: JournalItem?
    var holder: ContactHistoryViewHolder

    when (viewHolder.itemViewType) {
      0 -> {
        val dateHolder = viewHolder as ContactHistoryDateViewHolder
        val date = journalItemsViewModel!!.getDateString(position)
        date?.let { dateHolder.historyDateTextView.text = it }
      }

      1 -> {
        holder = viewHolder as ContactHistoryViewHolder
        jItem = journalItemsViewModel!!.getItem(position)
        jItem?.let { item ->
          val journalItem = JournalItemViewModel(item)

          // Background and margins come from the view model per position, so neighbouring rows can
          // be styled differently.
          holder.insideContainer.background =
            context!!.resources.getDrawable(journalItemsViewModel!!.getItemBackground(position))
          val params = RelativeLayout.LayoutParams(holder.insideContainer.layoutParams)
          // Margins are read as left, top, right, bottom in array order.
          params.setMargins(
            journalItemsViewModel!!.getItemMargins(position)[0].toInt(),
            journalItemsViewModel!!.getItemMargins(position)[1].toInt(),
            journalItemsViewModel!!.getItemMargins(position)[2].toInt(),
            journalItemsViewModel!!.getItemMargins(position)[3].toInt()
          )
          holder.insideContainer.layoutParams = params

          val bNumber = journalItem.bNumber
          val bNumberLabel = journalItem.bNumberLabel

          holder.bNumberTextView.text = bNumber ?: ""
          holder.bNumberLabelTextView.text = bNumberLabel ?: ""

          holder.typeCall.setImageResource(journalItem.callTypeImage)
          holder.readImg.setImageResource(journalItem.readStatusIcon)

          if (journalItem.message != null) {
            holder.messageContainer.visibility = View.VISIBLE
            journalItem.message?.let { holder.message.text = it }
          } else {
            holder.messageContainer.visibility = View.GONE
          }

          // A voicemail transcript overrides the message text when both exist. The container is
          // hidden only when both are null; for example, a null message with a non-null transcript
          // still shows the transcript.
          if (journalItem.voiceMailVTT != null) {
            holder.messageContainer.visibility = View.VISIBLE
            journalItem.voiceMailVTT?.let { holder.message.text = it }
          } else if (journalItem.message == null) {
            holder.messageContainer.visibility = View.GONE
          }

          if (journalItem.isRecorded) {
            holder.recordImg.visibility = View.VISIBLE
          } else {
            holder.recordImg.visibility = View.GONE
          }

          // Times are formatted in the signed-in user's zone, falling back to the default zone
          // when no user is loaded.
          val time = journalItem.getTime(getUserTimeZone())
          holder.time.text = time ?: ""

          // The adapter itself is the click listener, so every card reports through onClick to the
          // registered ContactHistoryEventListener.
          holder.container.setOnClickListener(this)
        }
      }

      2 -> {
        val loadingHolder = viewHolder as ContactHistoryLoadingViewHolder
        // The progress bar follows the loading flag at bind time, so it changes only after a
        // notify call rebinds this row.
        if (isLoading!!) {
          loadingHolder.progressBar.visibility = View.VISIBLE
        } else {
          loadingHolder.progressBar.visibility = View.GONE
        }
      }
    }
  }


  override fun getItemViewType(position: Int): Int {
    return journalItemsViewModel!!.getViewType(position)
  }

  override fun getItemCount(): Int {
    return journalItemsViewModel!!.getCount()
  }

  fun setLoading(state: Boolean) {
    isLoading = state
    notifyDataSetChanged()
  }

  fun isHeaderInFirstListPosition(firstPosition: Boolean) {
    this.firstPosition = firstPosition
  }

  /**
   * Sticky-header callbacks: the decoration asks which header position governs an item, then binds
   * that header with bindHeaderData.
   */
  override fun getHeaderPositionForItem(itemPosition: Int): Int {
    return journalItemsViewModel!!.getHeaderPositionForItem(itemPosition)
  }

  override fun bindHeaderData(header: View?, headerPosition: Int) {
    // Positions that are not headers leave the view untouched.
    if (!isHeader(headerPosition)) {
      return
    }

    val date = journalItemsViewModel!!.getDateString(headerPosition)
    date?.let {
      val dateLabelTextView = header!!.findViewById<TextView>(R.id.contact_history_date_item_TextView)
      dateLabelTextView.text = it
      val container =
        header.findViewById<LinearLayout>(R.id.contact_history_date_item_container)
      // The floating header stays hidden while firstPosition is true. Otherwise it is shown with
      // its own rounded background and white text.
      container.visibility = View.GONE
      if (!firstPosition!!) {
        container.background = context!!.resources.getDrawable(R.drawable.rounded_list_row3)
        dateLabelTextView.setTextColor(context!!.resources.getColor(R.color.defaultWhite))
        container.visibility = View.VISIBLE
      }
    }
  }

  override fun getHeaderLayout(headerPosition: Int): Int {
    return R.layout.contact_history_date_item
  }

  override fun isHeader(itemPosition: Int): Boolean {
    return journalItemsViewModel!!.isHeader(itemPosition)
  }

  /**
   * The zone is looked up on each call, so a changed user zone applies to later time formatting
   * but not to the view model created in the constructor.
   */
  private fun getUserTimeZone(): TimeZone {
    val user = MightyCallApplication.getInstance()!!.user_2
    return user?.userTimeZone ?: User.DEFAULT_TIME_ZONE
  }

}
