/*
 * Shows journal entries as history rows and runs the actions in each row's popup menu.
 * setNumberContainer fills a row's number area: the client address, a blocked icon for blocklisted
 * numbers, otherwise a contact name looked up on a background coroutine. showMenu chooses which
 * menu items an entry gets, and onMenuItemClick runs the chosen one; each handled action records a
 * "More_Action" analytics event with the props built when the menu opened. Block, unblock and play
 * save the row index in position, which onResponse later redraws; play also saves the model that
 * setReadStatus acts on.
 */
package com.almenix.mightycall.ui.journal

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.LifecycleCoroutineScope
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.response_listeners.BlackListListeners
import com.almenix.mightycall.network.response_listeners.OnBlackListResponseListener
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryAdapter
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryViewHolder
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.stripPhoneNumber
import com.almenix.mightycall.util.ext.isNumeric
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JournalAdapter(
    private var activity: AppCompatActivity?,
    private var lifecycleScope: LifecycleCoroutineScope,
    private var listener: JournalListener
) : ContactHistoryAdapter(activity), OnBlackListResponseListener, MixPanelInt {
    /**
     * Row index saved by the block, unblock and play actions before their async work; onResponse
     * redraws this row. It is one shared field, so a second action started before the first one
     * answers replaces the saved index.
     */
    private var position = 0
    /**
     * Entry saved only when the play action is chosen; until then it is null and setReadStatus
     * does nothing.
     */
    private var journalItemViewModel : JournalItemViewModel? = null
    /**
     * Category and screen values that the MixPanelInt interface asks this adapter to supply.
     */
    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Journal_List"

    /**
     * Called back through the BlackListListeners built in onMenuItemClick, which receive this
     * adapter. Redrawing the saved row rebinds it, so the blocked icon and the menu match the new
     * blocklist state.
     */
    override fun onResponse() {
        notifyItemChanged(position)
    }

    /**
     * The row's position is captured when the row is bound, and the menu actions use that value
     * later.
     */
    override fun setDropDownMenu(holder : ContactHistoryViewHolder, model: JournalItemViewModel, position: Int){
        holder.moreMenuImg.visibility = View.VISIBLE
        holder.moreMenuImg.setOnClickListener {view ->
            showMenu(view, R.menu.journal_menu, model, position)
        }
    }

    /**
     * Only a real contact replaces the label with its name and shows the phone on a second line;
     * non-contacts keep the address set in setNumberContainer.
     */
    fun setNameInViewHolder(name: NameEntry, holder: ContactHistoryViewHolder) {
        if (name.isContact) {
            holder.bNumberLabelTextView.text = name.name
            holder.bNumberTextView.text = name.phone
            holder.bNumberTextView.visibility =View.VISIBLE
        }
    }

    override fun setNumberContainer(
        model: JournalItemViewModel,
        holder: ContactHistoryViewHolder
    ) {
        val clientAddress = model.getClientAddress()
        val clientWidgetName = model.getClientWidgetName()
        // Hidden first because holders are recycled and may still show the phone line of an
        // earlier entry; setNameInViewHolder shows it again for contacts.
        holder.bNumberTextView.visibility = View.GONE
        // The tag marks which entry this holder is showing now, so the async name lookup below can
        // tell if the view was reused meanwhile.
        holder.bNumberLabelTextView.tag = model
        clientAddress?.let {
            holder.bNumberLabelTextView.text = it
            // The address is stripped before the blocklist check, so the lookup uses the same form
            // that the block and unblock actions send.
            if (MightyCallApplication.getInstance().blackListManager.isBlocked(it.stripPhoneNumber())) {
                holder.blockedNumberImg.visibility = View.VISIBLE
            } else {
                // Look up the contact name off the main thread, then show it on the main thread
                lifecycleScope.launch(Dispatchers.Default) {
                    val name = model.getClientNameEntry()
                    launch(Dispatchers.Main) {
                        // Identity check: if the user scrolled and the holder now shows a
                        // different model, the late name is dropped instead of landing on the
                        // wrong row.
                        if (name != null && holder.bNumberLabelTextView.tag === model)
                            setNameInViewHolder(name,holder)
                    }
                }
            }
        }
        // A widget entry with a widget name shows that name in place of the client address.
        if (clientWidgetName != null && model.isWidget() == true)
            holder.bNumberLabelTextView.text = clientWidgetName

        // Entries in an open workflow state are fully opaque, and the rest are dimmed to 0.2. The
        // menu uses the same test to offer Resolve or Open.
        if (model.isWFStateOpen()) {
            holder.bNumberContainer.alpha = 1f
            holder.timeTextView.alpha = 1f
        } else {
            holder.bNumberContainer.alpha = 0.2f
            holder.timeTextView.alpha = 0.2f
        }

    }

    fun setReadStatus() {
        journalItemViewModel?.setReadStatus(false)
    }

    private fun showPlayer(model: JournalItemViewModel, position: Int) {
        listener.showPlayer(model, position)
    }

    private fun showMenu(view: View, menuRes: Int, model: JournalItemViewModel, position: Int) {
        // Without an activity no popup can be built, so the menu silently does not open.
        val activity = this.activity ?: return
        // These props are shared with the click handler, which adds an "Action" key and records
        // them again.
        val props = mixPanelDefaultProps()

        props["Type"] = model.getTypeForMixPanel()
        props["Current State"] = model.getReadStatusForMixPanel()

        val popup = PopupMenu(activity, view)
        val inflater = popup.menuInflater
        val menu = popup.menu
        inflater.inflate(menuRes, menu)

        // Hide the optional actions, then show only those that apply to this entry
        menu.findItem(R.id.j_call).isVisible = false
        menu.findItem(R.id.j_text_message).isVisible = false
        menu.findItem(R.id.j_save_contact).isVisible = false
        menu.findItem(R.id.j_block_number).isVisible = false
        menu.findItem(R.id.j_resolve).isVisible = false
        menu.findItem(R.id.j_open_status).isVisible = false
        menu.findItem(R.id.j_unblock_number).isVisible = false
        menu.findItem(R.id.j_open_contact).isVisible = false
        menu.findItem(R.id.j_play_voice).isVisible = false

        val clientAddress = model.getClientAddress()
        val businessNumber = model.getBNumber()
        // Call, text, block or unblock, save and open contact are offered only for non-widget
        // entries whose address is numeric.
        if (!model.isWidget()) {
            if (model.getClientAddress()?.isNumeric() == true) {
                menu.findItem(R.id.j_call).isVisible = true

                // Text is added only when RolesManager reports the business number can send texts.
                if (RolesManager().checkBusinessNumberAvailabilityForTexts()) {
                    menu.findItem(R.id.j_text_message).isVisible = true
                }
                // Exactly one of Block or Unblock is shown, based on the current blocklist state
                // of the stripped number.
                if (MightyCallApplication.getInstance().blackListManager.isBlocked(clientAddress?.stripPhoneNumber())) {
                    menu.findItem(R.id.j_unblock_number).isVisible = true
                } else {
                    menu.findItem(R.id.j_block_number).isVisible = true
                }
                // Example: a number saved as a contact shows Open contact and hides Block; a
                // number with a non-empty name that is not a contact shows Save contact. If the
                // lookup returns null, neither item appears.
                clientAddress?.let { nonNullNumber ->
                    val contactInfo = ContactsHelper.getContactDisplayNameByNumber(nonNullNumber)
                    val contactName = contactInfo?.name
                    if (contactInfo != null && contactName != null && contactName.isNotEmpty() && !contactInfo.isContact) {
                        menu.findItem(R.id.j_save_contact).isVisible = true
                    } else if (contactInfo != null && contactInfo.isContact) {
                        menu.findItem(R.id.j_open_contact).isVisible = true
                        menu.findItem(R.id.j_block_number).isVisible = false
                    }
                }
            }

        }
        // Play appears only when the model says there is something to play.
        if (model.needPlay()) {
            menu.findItem(R.id.j_play_voice).isVisible = true
        }
        // Resolve for open entries, Open for the rest, so each entry can switch its workflow state
        // in either direction.
        if (model.isWFStateOpen()) {
            menu.findItem(R.id.j_resolve).isVisible = true
        } else {
            menu.findItem(R.id.j_open_status).isVisible = true
        }
        // Feedback stays as inflated unless the configuration turns it off.
        if (!ConfigurationManager.isFeedbackAvailable) {
            menu.findItem(R.id.j_feedback).isVisible = false
        }

        // Address, business number and position are captured now, so the action uses the values
        // from when the menu opened.
        popup.setOnMenuItemClickListener(
            { item ->
                onMenuItemClick(clientAddress, props, this, businessNumber, model, position, item)
            }
        )
        popup.setOnDismissListener { menuPopup ->
            onPopupDismissed(menuPopup)
        }
        popup.show()

        // The "More" event is recorded for each menu opening, before any item is chosen.
        mixpanelRecord("More", props)
    }

    /**
     * Returns true for each handled item id and false for any other. Every handled branch records
     * its analytics event even when its main work is skipped, for example when the address or
     * request id is null.
     */
    private fun onMenuItemClick(
        clientAddress: String?,
        props: HashMap<String, String>,
        adapter: JournalAdapter,
        businessNumber: String?,
        model: JournalItemViewModel,
        position: Int,
        item: MenuItem
    ): Boolean {
        return when (item.itemId) {
            // Sends a workflow-state change for the single request id, using the state from
            // getNecessaryWFState(true). On success the card is updated with that state; on
            // failure a toast shows either the no-connection message or the generic error.
            R.id.j_open_status -> {
                val list = arrayListOf<String>()
                val openState = model.getRequestId()
                openState?.let {
                    list.add(it)
                    CRMApi.getInstance().run {
                        setWorkFlowState(
                            list,
                            model.getNecessaryWFState(true),
                            Response.Listener { journalItem ->
                                updateJournalRequestCard(model.getRequestId(), position, model.getNecessaryWFState(true), null)
                            },
                            Response.ErrorListener { error ->
                                this@JournalAdapter.activity?.let { act ->
                                    Toast.makeText(act, if (error is NoConnectionError) R.string.no_internet_connection_message else R.string.unknown_error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        )
                    }
                }
                props["Action"] = "Open_request"
                mixpanelRecord("More_Action", props)
                true
            }
            // Same flow as opening, but with getNecessaryWFState(false), which the menu offers
            // only for entries in an open state.
            R.id.j_resolve -> {
                val list = arrayListOf<String>()
                val getNecessaryWFState = model.getRequestId()
                getNecessaryWFState?.let {
                    list.add(it)

                    CRMApi.getInstance().setWorkFlowState(
                        list,
                        model.getNecessaryWFState(false),
                        Response.Listener { journalItem ->
                            updateJournalRequestCard(model.getRequestId(), position, model.getNecessaryWFState(false), null)
                        },
                        Response.ErrorListener { error ->
                            this@JournalAdapter.activity?.let { act ->
                                Toast.makeText(act, if (error is NoConnectionError) R.string.no_internet_connection_message else R.string.unknown_error, Toast.LENGTH_SHORT).show()
                            }
                        },
                    )
                }
                props["Action"] = "Resolve_Request"
                mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_save_contact -> {
                // At the contact limit a dialog with a buy option is shown instead of the
                // add-contact screen.
                if (MightyCallApplication.getInstance().contactsManager.isLimitReached) {
                    adapter.activity?.let {
                        DialogHelper.showDialog(
                            it,
                            null,
                            it.getString(R.string.contacts_dialog_text),
                            it.getString(R.string.buyNow),
                            false
                        )

                    }
                } else {
                    // The add-contact screen gets the client address as the "phone" extra when one
                    // exists.
                    val intent = Intent(adapter.activity, Router.getContactsAddClass())
                    if (clientAddress != null)
                        intent.putExtra("phone", clientAddress)
                    adapter.activity?.startActivity(intent)
                }
                // The card is refreshed with null states on both paths, so it is redrawn without a
                // workflow change.
                adapter.updateJournalRequestCard(model.getRequestId(), position, null, null)
                props["Action"] = "Save_Contact"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_block_number -> {
                // Saved so onResponse can redraw this row once the blocklist request answers.
                adapter.position = position
                clientAddress?.stripPhoneNumber()?.let {
                    // The error listener is given the original address, while the success listener
                    // gets null.
                    MightyCallApplication.getInstance()
                            .blackListManager
                            .addToBlackList(
                                    it,
                                    BlackListListeners(
                                            adapter,
                                            null
                                    ).getBlockListResponseListener(adapter.activity),
                                    BlackListListeners(
                                            adapter,
                                            model.getClientAddress()
                                    ).getBlockListErrorResponseListener(adapter.activity)
                            )
                }
                props["Action"] = "Block_Number"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_text_message -> {
                // The last argument is true only when the user's SMS access is not locked.
                Router.createSMS(clientAddress, businessNumber, !MightyCallApplication.getInstance().user.isSMSLocked)
                props["Action"] = "Text"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_call -> {
                Router.makeCall(clientAddress)
                props["Action"] = "Call"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_play_voice -> {
                // Position and model are saved before handing off, so setReadStatus can act on
                // this entry later.
                adapter.position = position
                adapter.journalItemViewModel = model
                adapter.showPlayer(model, position)
                props["Action"] = "Play"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_open_contact -> {
                if (clientAddress != null) {
                    // Opens the contact that matches the client address; nothing happens when the
                    // address is null.
                    ContactsHelper.openContactByNumber(adapter.activity as AppCompatActivity, clientAddress!!)
                }
                props["Action"] = "Open_Contact"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_unblock_number -> {
                // Mirrors blocking. Here both listeners get null instead of an address, and
                // onResponse redraws the saved row.
                adapter.position = position
                clientAddress?.stripPhoneNumber()?.let {
                    MightyCallApplication.getInstance()
                            .blackListManager
                            .removeFromBlackList(
                                    it,
                                    BlackListListeners(
                                            adapter,
                                            null
                                    ).getUnBlockListResponseListener(adapter.activity),
                                    BlackListListeners(
                                            adapter,
                                            null
                                    ).getUnBlockListErrorResponseListener(adapter.activity)
                            )
                }
                props["Action"] = "Unblock_Number"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            R.id.j_feedback -> {
                // Id and creation time of the journal item go to the feedback screen; either may
                // be null if the model has no item.
                Router.openFeedback(
                    model.getJournalItem()?.id,
                    model.getJournalItem()?.created
                )
                props["Action"] = "Report_aProblem"
                adapter.mixpanelRecord("More_Action", props)
                true
            }
            else ->
                false
        }

    }

    private fun onPopupDismissed(listener: PopupMenu) {
    }

}
