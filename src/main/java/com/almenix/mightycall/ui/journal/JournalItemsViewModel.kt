/*
 * Turns journal items from JournalRepository into a flat list of adapter rows: date headers, item
 * rows of three kinds, and an optional trailing loading row. Requests go to the repository, and
 * results come back through the RequestListener overrides. onResponse prepares a page on an IO
 * thread, then on the main thread updateData rebuilds orderDictionary, sectionTitles and
 * voicemailList from the sorted journalItems and forwards the page to the JournalRequestListener.
 * The adapter then reads rows by position through getCount, getViewType, getItem, getDateString
 * and the position helpers. Filter chips are stored as a JSON map of booleans in the default
 * SharedPreferences.
 */
package com.almenix.mightycall.ui.journal

import com.almenix.mightycall.R
import com.almenix.mightycall.util.AppLogger
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.VolleyError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.repositories.JournalRepository
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.ext.TG
import java.util.Locale
import java.util.concurrent.Callable
import org.json.JSONObject

class JournalItemsViewModel : ViewModel(), JournalRepository.RequestListener {
    private val TAG: String = TG
    /**
     * Passes this view model as the repository's listener, so results arrive in noRequest,
     * onErrorResponse and onResponse below.
     */
    private val repository: JournalRepository = JournalRepository(viewModelScope, this)
    /**
     * Sorted source for item rows: Order.index of an item row is an index into this list.
     */
    private var journalItems = ArrayList<JournalItem>()
    /**
     * Items held back in paged mode beyond one page, kept sorted for the next call of
     * getPreparedJournalItemsList; only clear() empties it.
     */
    private var redundantJItems = ArrayList<JournalItem>()
    /**
     * Header titles in order of first appearance; Order.index of a header row indexes this list.
     */
    private var sectionTitles: ArrayList<String>? = null
    /**
     * Adapter position to Order. Keys run from 0 to index - 1 without gaps, plus one loading row
     * at index when isLoading was set.
     */
    private var orderDictionary: HashMap<Int, Order>? = null
    /**
     * Adapter position to recording link, only for rows whose item has a non-empty link; insertion
     * order follows ascending positions.
     */
    private var voicemailList: LinkedHashMap<Int, String>? = null
    /**
     * Next free adapter position. prepareRowsList continues from here; updateData sets it back to
     * 0 before it lays out all rows again.
     */
    private var index = 0
    /**
     * Next journalItems index to assign to an item row; reset together with index.
     */
    private var contactIndex = 0
    private var isLoading = false

    /**
     * Stays -1 until updateJournalRequestCard(position, status) sets it; the listener can read it
     * from onUpdateRequestCard.
     */
    var callRecordingPlayerPlayStatus = -1
        private set

    /**
     * journalItems is empty here, so updateData only creates the three maps and lays out no rows.
     * It uses no later-declared property, so running before the listener initializer is harmless.
     */
    init {
        updateData(journalItems)
    }

    fun updateJournalRequestCard(position: Int, callRecordingPlayerPlayStatus: Int) {
        // Stored before notifying, so the listener sees the new status inside onUpdateRequestCard.
        this.callRecordingPlayerPlayStatus = callRecordingPlayerPlayStatus
        listener?.onUpdateRequestCard(position)
    }

    fun getJournalRequest(
        phones: ArrayList<String?>,
        offset: Int,
        limit: Int
    ) {
        // Null phones are dropped and the rest copied into a new list before the repository call.
        repository.getJournalRequests(ArrayList(phones.filterNotNull()), offset, limit)
    }

    fun getJournalRequest(
        context: Context, offset: Int, limit: Int,
        startDate: String?, endDate: String?,
        inboundList: ArrayList<String>, outboundList: ArrayList<String>, voicemailStatuses: ArrayList<String>,
        requestStatuses: ArrayList<String>, agentsIDs: ArrayList<String>, groupsIDs: ArrayList<String>,
        vmboxIDs: ArrayList<String>, businessNumbers: ArrayList<String>
    ) {
        // Sends the chip selection currently saved in preferences along with the filters.
        repository.getJournalRequests(
            null, null, offset, limit,
            startDate, endDate, inboundList, outboundList, voicemailStatuses,
            requestStatuses, agentsIDs, groupsIDs, vmboxIDs, businessNumbers, loadChipsKit(context)
        )
    }

    fun updateJournalRequestCard(id: String?, position: Int, workFlowState: String?, readStatus: Boolean) {
        // Updates the item first so the card redrawn for position shows the new state; position is
        // not checked against the item.
        updateJournalRequestCard(id, workFlowState, readStatus)
        listener?.onUpdateRequestCard(position)
    }

    fun getJournalRequest(
        context: Context, phone: String?,
        startDate: String?, endDate: String?,
        inboundList: ArrayList<String>, outboundList: ArrayList<String>, voicemailStatuses: ArrayList<String>,
        requestStatuses: ArrayList<String>, agentsIDs: ArrayList<String>, groupsIDs: ArrayList<String>,
        vmboxIDs: ArrayList<String>, businessNumbers: ArrayList<String>
    ) {
        repository.getJournalRequests(
            null, phone, 0, 0,
            startDate, endDate, inboundList, outboundList, voicemailStatuses,
            requestStatuses, agentsIDs, groupsIDs, vmboxIDs, businessNumbers, loadChipsKit(context)
        )
    }

    /**
     * Stops at the first item with this id; a null id matches nothing.
     */
    fun updateJournalRequestCard(id: String?, readStatus: Boolean) {
        for (item in journalItems) {
            if (id != null && id == item.id) {
                item.setReadStatus(readStatus)
                break
            }
        }
    }

    /**
     * Unlike the two-argument overload, this one does not stop at a match, so every item with the
     * id is updated; a null readStatus or workFlowState leaves that field unchanged.
     */
    fun updateJournalRequestCard(id: String?, workFlowState: String?, readStatus: Boolean?) {
        if (journalItems.size > 0) {
            for (item in journalItems) {
                if (id != null && id == item.id) {
                    if (readStatus != null) {
                        item.setReadStatus(readStatus)
                    }
                    if (workFlowState != null) {
                        item.workFlowState = workFlowState
                    }
                }
            }
        }
    }

    /**
     * Recomputes the view type of the item's row after its content changed, keeping the same
     * position and journal index. Writing to an existing key does not change the HashMap's key
     * set, so the loop over keys can go on. Only item rows are matched, because a header's index
     * points into sectionTitles.
     */
    private fun changeJournalItemInOrderDictionary(item: JournalItem) {
        val journalIndex = journalItems.indexOf(item)
        val orderDictionary = this.orderDictionary
        if (orderDictionary != null) {
            for (key in orderDictionary.keys) {
                val order = orderDictionary[key]
                if (order != null
                    && (order.viewType == VIEW_TYPE_HISTORY_ITEM_ONE
                            || order.viewType == VIEW_TYPE_HISTORY_ITEM_TWO
                            || order.viewType == VIEW_TYPE_HISTORY_ITEM_THREE)
                ) {
                    if (order.index == journalIndex) {
                        val viewType = getHistoryItemViewType(item)
                        orderDictionary[key] = Order(
                            viewType,
                            journalIndex
                        )
                    }
                }
            }
        }
    }

    /**
     * Example: an item with no voicemail text, comment, text, voicemail duration or attachments is
     * ONE, and one with a comment is TWO. Either becomes THREE when its client address resolves to
     * a saved contact.
     */
    private fun getHistoryItemViewType(item: JournalItem): Int {
        var viewType =
            if (item.voiceMailText == null
                && item.comment == null
                && item.text == null
                && item.getVoiceMailDuration() == null
                && !item.hasAttachments()
            ) VIEW_TYPE_HISTORY_ITEM_ONE
            else VIEW_TYPE_HISTORY_ITEM_TWO

        val contact = ContactsHelper.getContactDisplayNameByNumber(item.getClientAddress())
        if (contact != null && contact.isContact) {
            viewType = VIEW_TYPE_HISTORY_ITEM_THREE
        }
        return viewType
    }

    // When paged, returns one page of the sorted items and keeps the rest for the next call
    private fun getPreparedJournalItemsList(list: ArrayList<JournalItem>, paged: Boolean): ArrayList<JournalItem> {
        val filteredList = ArrayList<JournalItem>()
        val pageSize: Int = ConfigurationManager.journalLoadItemCount
        if (paged) {
            // Example: pageSize 20, 15 items held and 12 new arrive; the 27 are sorted by
            // JournalItem's natural order, the first 20 are returned, and 7 stay held.
            redundantJItems.addAll(list)
            redundantJItems.sort()
            if (redundantJItems.size >= pageSize) {
                val subList = redundantJItems.subList(0, pageSize)
                filteredList.addAll(subList)
                // subList is only a view of the old list, so the remainder is copied into a new
                // list that no longer holds the returned page.
                redundantJItems = ArrayList(
                    redundantJItems.subList(
                        pageSize,
                        redundantJItems.size
                    )
                )
            } else {
                filteredList.addAll(redundantJItems)
            }
        } else {
            filteredList.addAll(list)
        }
        return filteredList
    }

    /**
     * Example with dates Today, Today, Mar 3: positions 0 header "Today" (title 0), 1 item 0, 2
     * item 1, 3 header "Mar 3" (title 1), 4 item 2, and 5 the loading row if isLoading. Each
     * header comes just before the first item with that title.
     */
    private fun prepareRowsList(list: ArrayList<JournalItem>) {
        var listIndex = index
        var orderIndex = contactIndex
        val user = MightyCallApplication.getInstance().user
        for (item in list) {
            // The created value is read with a seven-digit fraction pattern in the default zone
            // and formatted in the user's zone.
            val created = item.created.toString()
            val isoTimeZone = TimeHelper.DEFAULT_TIME_ZONE
            var sectionTitle: String? = TimeHelper.changeDateAndTimeFormat(
                created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "MMM d, yyyy",
                isoTimeZone, User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
            )
            // Titles the section "Today" when it equals the current date in the
            // same format and user time zone.
            if (sectionTitle.equals(
                    TimeHelper.getCurrentDateAndTime(
                        "MMM d, yyyy",
                        User.getUserTimeZone(user?.timeZoneid, user?.timeZone),
                        Locale.getDefault()
                    ), false
                )
            ) {
                sectionTitle = "Today"
            }

            // An item whose title comes out null gets no header but is still placed as a row.
            if (sectionTitle != null && sectionTitles != null) {
                if (!sectionTitles!!.contains(sectionTitle)) {
                    sectionTitles!!.add(sectionTitle)
                    val order = Order(VIEW_TYPE_HEADER, sectionTitles!!.size - 1)
                    orderDictionary?.put(listIndex, order)
                    listIndex++
                }
            }

            val url: String? = item.getVoiceMailRecordingLink()
            if ((url != null) && url.isNotEmpty()) {
                // Keyed by the item's own row position, taken after any header inserted above it,
                // so getVoiceMail takes adapter positions.
                voicemailList?.put(listIndex, url)
            }

            // orderIndex matches the item's place in journalItems because updateData resets both
            // counters and always passes the whole list.
            val order = Order(getHistoryItemViewType(item), orderIndex)
            orderDictionary?.put(listIndex, order)
            listIndex++
            orderIndex++
        }
        index = listIndex
        contactIndex = orderIndex
        if (isLoading) {
            // The loading row sits at listIndex, but index is not advanced. The next page clears
            // it with the other rows before they are laid out again. isLoading must already be set
            // when the page is built.
            orderDictionary?.put(listIndex, Order(VIEW_TYPE_LOADING, listIndex))
        }
    }

    /**
     * Resets all state, including held-back items. The later updateData sees an empty list, so it
     * creates new maps and keeps the same journalItems object.
     */
    fun clear() {
        index = 0
        contactIndex = 0
        journalItems.clear()
        redundantJItems.clear()
        orderDictionary?.clear()
        sectionTitles?.clear()
        voicemailList?.clear()
        updateData(journalItems)
    }

    /**
     * Only the item's Order is replaced with a recomputed view type; positions and voicemailList
     * entries are not changed.
     */
    fun clearVoicemail(recordId: String) {
        for (item in journalItems) {
            if (recordId == item.id) {
                item.clearVoiceMail()
                changeJournalItemInOrderDictionary(item)
            }
        }
    }

    /**
     * Joins the chosen chips in a fixed order with ";". Example: calls and messages true gives
     * "Calls;Texts", and none chosen gives an empty string.
     */
    val chipsForMixpanel: String
        get() {
            val context = MightyCallApplication.getInstance().applicationContext
            val chipsKit = loadChipsKit(context)
            var joinedChips = ""
            if (chipsKit.containsKey("calls") && chipsKit["calls"] == true) {
                joinedChips = "Calls"
            }
            if (chipsKit.containsKey("voicemails") && chipsKit["voicemails"] == true) {
                if (joinedChips.isNotEmpty()) {
                    joinedChips += ";"
                }
                joinedChips += "Voicemails"
            }
            if (chipsKit.containsKey("messages") && chipsKit["messages"] == true) {
                if (joinedChips.isNotEmpty()) {
                    joinedChips += ";"
                }
                joinedChips += "Texts"
            }
            return joinedChips
        }

    fun getCount(): Int {
        // Counts every row, headers and the loading row included.
        return orderDictionary?.size ?: 0
    }

    fun getDateString(position: Int): String? {
        var dateString: String? = null
        val order = orderDictionary?.get(position)
        if (order != null) {
            val sectionTitles = this.sectionTitles
            if (sectionTitles != null) {
                // Order.index points into sectionTitles only for header rows.
                dateString = sectionTitles[order.index]
            }
        }
        return dateString
    }

    /**
     * Walks back to the nearest header. Example: position 4 in the layout above gives 3. It
     * returns 0 when none is found, and for a negative position the do-while checks it once and
     * also returns 0.
     */
    fun getHeaderPositionForItem(position: Int): Int {
        var headerPosition = 0
        var currentPosition = position
        do {
            if (isHeader(currentPosition)) {
                headerPosition = currentPosition
                break
            }
            currentPosition -= 1
        } while (currentPosition >= 0)
        return headerPosition
    }

    /**
     * Returns null for an empty list or a position with no row.
     */
    fun getItem(position: Int): JournalItem? {
        if (journalItems.size == 0) {
            return null
        }
        val order: Order? = orderDictionary?.get(position)
        if (order != null) {
            return journalItems[order.index]
        }
        return null
    }

    fun getItemBackground(position: Int): Int {
        // Example: with headers at 0 and 3 and items at 1 and 2, position 1 gets the first-item
        // shape and 2 the last-item shape; a lone item between headers gets the fully rounded one.
        return when {
            isItemInFirstPosition(position) && isItemInLastPosition(position) -> R.drawable.rounded_list_row
            isItemInFirstPosition(position) -> R.drawable.rounded_list_row_first_item
            isItemInLastPosition(position) -> R.drawable.rounded_list_row_last_item
            else -> R.drawable.rounded_list_row_middle_item
        }
    }

    /**
     * Reverse of getItem, found by list equality through indexOf; -1 when no item row holds that
     * index. HashMap order does not matter here, as at most one item row has a given index.
     */
    fun getPosition(item: JournalItem): Int {
        val journalIndex = journalItems.indexOf(item)
        val orderDictionary = this.orderDictionary
        if (orderDictionary != null) {
            for (key in orderDictionary.keys) {
                val order = orderDictionary[key]
                if (order != null
                    && (order.viewType == VIEW_TYPE_HISTORY_ITEM_ONE
                            || order.viewType == VIEW_TYPE_HISTORY_ITEM_TWO
                            || order.viewType == VIEW_TYPE_HISTORY_ITEM_THREE)
                ) {
                    if (order.index == journalIndex) {
                        return key
                    }
                }
            }
        }
        return -1
    }

    fun getViewType(position: Int): Int {
        // -1 for a position with no row; any unknown view type is reported as loading.
        val order: Order = orderDictionary?.get(position) ?: return -1
        return when (order.viewType) {
            VIEW_TYPE_HEADER -> VIEW_TYPE_HEADER
            VIEW_TYPE_HISTORY_ITEM_ONE -> VIEW_TYPE_HISTORY_ITEM_ONE
            VIEW_TYPE_HISTORY_ITEM_TWO -> VIEW_TYPE_HISTORY_ITEM_TWO
            VIEW_TYPE_HISTORY_ITEM_THREE -> VIEW_TYPE_HISTORY_ITEM_THREE
            else -> VIEW_TYPE_LOADING
        }
    }

    fun getVoiceMail(position: Int): String? {
        return voicemailList?.get(position)
    }

    /**
     * Returns the live map, which later layouts clear and refill.
     */
    fun getVoiceMailList(): LinkedHashMap<Int, String>? {
        return voicemailList
    }

    /**
     * Calls count as chosen when their chip is on, or when no chip is on at all, which means no
     * filter. Example: only voicemails on gives false, and nothing on gives true.
     */
    fun isCallChipChosen(context: Context): Boolean {
        val chipsKit = loadChipsKit(context)
        val isChosenCall =
            if (chipsKit.containsKey("calls")) chipsKit["calls"] == true else false
        val isChosenVoicemail =
            if (chipsKit.containsKey("voicemails")) chipsKit["voicemails"] == true else false
        val isChosenText = if (chipsKit.containsKey("messages")) chipsKit["messages"] == true else false
        return if (isChosenCall) {
            true
        } else {
            !isChosenCall && !isChosenVoicemail && !isChosenText
        }
    }

    fun isHeader(position: Int): Boolean {
        return getViewType(position) == VIEW_TYPE_HEADER
    }

    /**
     * An item is first when the row before it is not an item row: a header, the loading row, or
     * none at position 0.
     */
    fun isItemInFirstPosition(position: Int): Boolean {
        val first: Boolean
        val orderDictionary = this.orderDictionary
        if (orderDictionary != null) {
            val previous: Order? = orderDictionary[position - 1]
            first = previous?.viewType != VIEW_TYPE_HISTORY_ITEM_ONE
                    && previous?.viewType != VIEW_TYPE_HISTORY_ITEM_TWO
                    && previous?.viewType != VIEW_TYPE_HISTORY_ITEM_THREE
        } else {
            return false
        }
        return first
    }

    /**
     * The last item above the loading row counts as last, because the loading row is not an item
     * row.
     */
    fun isItemInLastPosition(position: Int): Boolean {
        val last: Boolean
        val orderDictionary = this.orderDictionary
        if (orderDictionary != null) {
            val next: Order? = orderDictionary[position + 1]
            last = next?.viewType != VIEW_TYPE_HISTORY_ITEM_ONE
                    && next?.viewType != VIEW_TYPE_HISTORY_ITEM_TWO
                    && next?.viewType != VIEW_TYPE_HISTORY_ITEM_THREE
        } else {
            return false
        }
        return last
    }

    /**
     * Same rule as isCallChipChosen, applied to voicemails.
     */
    fun isVoicemailChipChosen(context: Context): Boolean {
        val chipsKit = loadChipsKit(context)
        val isChosenCall =
            if (chipsKit.containsKey("calls")) chipsKit["calls"] == true else false
        val isChosenVoicemail =
            if (chipsKit.containsKey("voicemails")) chipsKit["voicemails"] == true else false
        val isChosenText = if (chipsKit.containsKey("messages")) chipsKit["messages"] == true else false
        return if (isChosenVoicemail) {
            true
        } else !isChosenCall && !isChosenVoicemail && !isChosenText
    }

    override fun noRequest() {
        // An empty next page keeps the rows shown and still owes the items held back from the
        // earlier ones.
        if (journalItems.isNotEmpty()) onResponse(ArrayList(), true) else listener?.noRequest()
    }

    override fun onErrorResponse(error: VolleyError) {
        listener?.onErrorResponse(error)
    }

    /**
     * The parameter shadows the field. Page preparation runs on an IO thread and updateData runs
     * on the main thread; a failure is only logged and the listener is not told.
     */
    override fun onResponse(journalItems: ArrayList<JournalItem>, paged: Boolean) {
        val source: Single<ArrayList<JournalItem>> = Single.fromCallable(
                Callable {
                    getPreparedJournalItemsList(journalItems, paged)
                })
                .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        source.subscribe(
                { answer: ArrayList<JournalItem> ->
                    updateData(answer)
                    listener?.onResponse(answer)
                },
                { throwable: Throwable ->
                    AppLogger.i(
                        "Error in getPreparedJournalItemsList(): ",
                        throwable.message,
                        TAG
                    )
                })
    }

    /**
     * Returns an empty map when preferences hold no value, an empty string, or text Gson cannot
     * parse.
     */
    fun loadChipsKit(context: Context): Map<String, Boolean> {
        val locker = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        val gson = Gson()
        val type = object : TypeToken<Map<String, Boolean>>() {}.type
        var map: Map<String, Boolean> = HashMap()
        try {
            if (locker != null) {
                val jChipsKit = Preferences.getJournalChipsKit(locker)
                if (jChipsKit != null && jChipsKit.isNotEmpty()) {
                    map = gson.fromJson(jChipsKit, type)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    fun saveChipsKit(chips: Map<String, Boolean>, context: Context) {
        val locker = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        if (locker != null) {
            // Written as a JSON object of booleans, the form loadChipsKit reads back.
            val chipsString = JSONObject(chips).toString()
            Preferences.storeJournalChipsKit(locker.edit(), chipsString)
        }
    }

    fun setLoading(loading: Boolean) {
        // Takes effect only in the next layout; rows already laid out keep or lack their loading
        // row.
        isLoading = loading
    }

    fun setListener(listener: JournalRequestListener?) {
        this.listener = listener
    }

    fun updateCredentials() {
        CRMApi.getInstance().updateCredentials()
    }

    /**
     * On the first batch, the passed list itself becomes journalItems and the maps are replaced.
     * Later batches are appended and the list sorted, and as the sort may move earlier items, all
     * rows are laid out again.
     */
    fun updateData(journalItems: ArrayList<JournalItem>) {
        if (this.journalItems.size == 0) {
            sectionTitles = ArrayList()
            orderDictionary = HashMap()
            voicemailList = LinkedHashMap()
            this.journalItems = journalItems
        } else {
            this.journalItems.addAll(journalItems)
            this.journalItems.sort()
        }
        // Checks the batch, not the total: an empty batch leaves the existing rows, any loading
        // row included, as they are.
        if (journalItems.size > 0) {
            index = 0
            contactIndex = 0
            orderDictionary?.clear()
            sectionTitles?.clear()
            voicemailList?.clear()
            prepareRowsList(this.journalItems)
        }
    }

    /**
     * Replaces the first item with the same id at the same index. Rows are not laid out again, so
     * its view type stays as it was; nothing happens when the id is absent.
     */
    fun updateJournalItem(item: JournalItem) {
        val itemId = item.id
        var itemIndex = -1

        if (journalItems.size > 0) {
            for (itemLocal in journalItems) {
                if (itemId == itemLocal.id) {
                    itemIndex = journalItems.indexOf(itemLocal)
                    break
                }
            }
            if (itemIndex != -1) {
                journalItems.removeAt(itemIndex)
                journalItems.add(itemIndex, item)
            }
        }
    }

    /**
     * Set by setListener; while null, forwarded callbacks are dropped.
     */
    private var listener: JournalRequestListener? = null

    /**
     * The meaning of index depends on viewType: sectionTitles for headers, journalItems for item
     * rows, and the row's own position for the loading row.
     */
    class Order(var viewType: Int, var index: Int)

    interface JournalRequestListener {
        fun noRequest()
        fun onErrorResponse(error: VolleyError)
        fun onResponse(items: ArrayList<JournalItem>)
        /**
         * Has an empty default body, so listeners need not implement it.
         */
        fun onUpdateRequestCard(position: Int) {}
    }

    companion object {
        /**
         * getViewType returns these values, and the item-row checks treat ONE, TWO and THREE as
         * item rows.
         */
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_HISTORY_ITEM_ONE = 1
        const val VIEW_TYPE_HISTORY_ITEM_TWO = 2
        const val VIEW_TYPE_HISTORY_ITEM_THREE = 3
        const val VIEW_TYPE_LOADING = 4
    }
}
