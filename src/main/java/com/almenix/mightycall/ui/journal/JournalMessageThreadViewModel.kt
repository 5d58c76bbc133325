/*
 * Holds one message thread between a client number and a business number. setup stores both
 * numbers and asks JournalMessageThreadRepository for the thread, which reports back through
 * onResponse or onErrorResponse on this object. Each response is sorted by creation time into a
 * LiveData list and grouped by date key into a sorted StateFlow. Sending an SMS or MMS first
 * checks that the stripped client number is a US number; on success the thread is refreshed with a
 * scroll-to-end request that onResponse carries out once the new list is set. The listener
 * receives loading state, error text and send outcomes.
 */
package com.almenix.mightycall.ui.journal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.events.EventShowProgress
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.network.repositories.JournalMessageThreadRepository
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.ui.components.journal.messageThread.MessageThreadHelper
import com.almenix.mightycall.util.ext.isUSNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import java.util.SortedMap
import java.util.TreeMap

class JournalMessageThreadViewModel : ViewModel(),
    JournalMessageThreadRepository.JournalMessageThreadRepositoryListener {
    private val helper by lazy { MessageThreadHelper() }

    /**
     * Both numbers stay null until setup runs, and while either is null, refreshThread, sendSMS
     * and sendMMS return without doing anything.
     */
    private var businessNumber: String? = null
    private var clientNumber: String? = null

    private val mJournalItems = MutableLiveData<ArrayList<JournalItem>>()
    /**
     * A TreeMap keeps its date keys in natural String order, and groupedItems exposes the same
     * flow as read-only.
     */
    private val mGroupedItems = MutableStateFlow<TreeMap<String, List<JournalItem>>>(TreeMap())

    val groupedItems: StateFlow<SortedMap<String, List<JournalItem>>> = mGroupedItems.asStateFlow()

    var listener: JournalMessageItemsViewModelListener? = null

    private val mScrollToEnd = MutableLiveData<Boolean>()

    /**
     * Set by refreshThread and cleared by the next onResponse, so only the response to that
     * refresh scrolls the list.
     */
    private var needScrollToEndAfterRefresh: Boolean = false

    fun getJournalItems(): LiveData<ArrayList<JournalItem>> = mJournalItems

    fun getScrollToEnd(): LiveData<Boolean> = mScrollToEnd

    /**
     * Counts only items whose readStatus equals false, and returns 0 when no list has been set
     * yet.
     */
    fun getUnreadCount(): Int {
        var unreadCount = 0
        mJournalItems.value?.forEach { journalItem ->
            if (journalItem.readStatus == false) {
                unreadCount ++
            }
        }
        return unreadCount
    }

    fun deleteMessageRequest(messageId: String) {
        // On success the whole thread is fetched again instead of removing the item locally.
        JournalMessageThreadRepository().deleteMessageRequest(messageId) { result ->
            if (result) {
                refreshThread()
            } else {
                listener?.showMessage(
                    MightyCallApplication.getInstance().getString(R.string.request_error)
                )
            }
        }
    }

    override fun noRequest() {
    }

    override fun onErrorResponse(error: VolleyError) {
        listener?.setLoading(false)
        // If the error has no localized message, loading is cleared but nothing is shown.
        error.localizedMessage?.let { error ->
            listener?.showMessage(error)
        }
    }

    override fun onResponse(journalItems: ArrayList<JournalItem>, hasMore: Boolean) {
        setJournalItems(journalItems)
        if (needScrollToEndAfterRefresh) {
            needScrollToEndAfterRefresh = false
            setScrollToEnd(true)
        }
    }

    fun refreshThread(scrollToEnd: Boolean = false) {
        // Numbers are stripped before use, and the method returns before setLoading(true) when
        // either one is missing.
        val fixedClientNumber = clientNumber?.stripPhoneNumber() ?: return
        val fixedBusinessNumber = businessNumber?.stripPhoneNumber() ?: return

        listener?.setLoading(true)

        needScrollToEndAfterRefresh = scrollToEnd

        JournalMessageThreadRepository().getJournalMessageRequests(
            fixedClientNumber, fixedBusinessNumber, this
        )
    }

    fun sendMMS(body: String, attachments: List<AppFile>) {
        val fixedClientNumber = clientNumber?.stripPhoneNumber() ?: return
        val fixedBusinessNumber = businessNumber?.stripPhoneNumber() ?: return

        // Only the client number is checked; a non-US number calls onInvalidTextNumber and sends
        // no request.
        fixedClientNumber.isUSNumber().let { isValid ->
            if (isValid) {
                // The progress shown here is hidden again inside the callback for both success and
                // failure.
                EventBus.getDefault().post(EventShowProgress(true))

                JournalMessageThreadRepository().sendMMS(
                    body,
                    fixedClientNumber,
                    fixedBusinessNumber,
                    attachments
                ) { result ->
                    EventBus.getDefault().post(EventShowProgress(false))

                    if (result) {
                        listener?.onSendMessageSuccess()
                        // Passing true makes the reloaded list scroll to the newly sent message.
                        refreshThread(true)
                    } else {
                        listener?.onSendMessageFailure(body)
                        listener?.showMessage(
                            MightyCallApplication.getInstance().getString(R.string.request_error)
                        )
                    }
                }
            } else {
                listener?.onInvalidTextNumber()
            }
        }
    }

    fun sendSMS(body: String) {
        val fixedClientNumber = clientNumber?.stripPhoneNumber() ?: return
        val fixedBusinessNumber = businessNumber?.stripPhoneNumber() ?: return

        // Same flow as sendMMS, but without progress events.
        fixedClientNumber.isUSNumber().let { isValid ->
            if (isValid) {
                JournalMessageThreadRepository().sendSMS(
                    body, fixedClientNumber, fixedBusinessNumber
                ) { result ->
                    if (result) {
                        listener?.onSendMessageSuccess()
                        refreshThread(true)
                    } else {
                        listener?.onSendMessageFailure(body)
                        listener?.showMessage(
                            MightyCallApplication.getInstance().getString(R.string.request_error)
                        )
                    }
                }
            } else {
                listener?.onInvalidTextNumber()
            }
        }
    }

    fun setJournalItems(journalItems: ArrayList<JournalItem>) {
        // The sort is stable and ascending by created, so for created values 3, 1, 2 the order
        // becomes 1, 2, 3, and items with equal times keep their input order.
        val sortedItems = ArrayList(
            journalItems.sortedWith(compareBy<JournalItem> { it.created })
        )
        mJournalItems.value = sortedItems

        // groupBy keeps the sorted order inside each group, so each date's list stays
        // chronological.
        val groupedDates = sortedItems.groupBy {
            helper.getDateGroup(it)
        }.toSortedMap()

        // StateFlow does not emit when the new map equals the current one.
        mGroupedItems.value = TreeMap(groupedDates)

        // Ends the loading state that refreshThread started.
        listener?.setLoading(false)
    }

    fun setScrollToEnd(scrollToEnd: Boolean) {
        mScrollToEnd.value = scrollToEnd
    }

    fun setup(clientNumber: String?, businessNumber: String?) {
        // The list is only initialized when empty, so calling setup again keeps the current items
        // until the refresh returns.
        if (mJournalItems.value == null) {
            mJournalItems.value = ArrayList()
        }

        this.clientNumber = clientNumber
        this.businessNumber = businessNumber

        refreshThread()
    }

    interface JournalMessageItemsViewModelListener {
        fun onInvalidTextNumber()
        fun onSendMessageFailure(messageBody: String)
        fun onSendMessageSuccess()
        fun onUnreadCountUpdated()
        fun setLoading(value: Boolean)
        fun showMessage(message: String)
    }
}
