/*
 * Turns journal items into a flat list of adapter rows: a date header before the first item of
 * each day, one row per item, and an optional loading row at the end. updateData stores or appends
 * items and then rebuilds orderDictionary through prepareRowsList. That map ties each row position
 * to an Order holding a view type and an index into either sectionTitles or journalItems. All
 * position-based getters read that map, so they reflect only the most recent updateData call. A
 * date already seen gets no second header, so grouping is right only when items of the same day
 * are adjacent.
 */
package com.almenix.mightycall.viewmodels

import com.almenix.mightycall.R
import com.almenix.mightycall.models.JournalItem
import com.almenix.mightycall.util.MightyCallUtils
import java.util.TimeZone

/**
 * The init block calls updateData with isLoading false, so no loading row is added at
 * construction.
 */
class JournalItemsViewModel(journalItems: ArrayList<JournalItem>?, private var userTimeZone: TimeZone) {

    private var journalItems: ArrayList<JournalItem>? = null
    private var sectionTitles: ArrayList<String>? = null
    private var orderDictionary: HashMap<Int, Order>? = null

    private var index: Int = 0
    private var contactIndex: Int = 0

    init {
        updateData(journalItems, false)
    }

    fun updateData(journalItems: ArrayList<JournalItem>?, isLoading: Boolean?) {
        // With nothing stored yet, the incoming list is adopted as is.
        // Otherwise the batch is appended and the whole list is re-sorted.
        if (this.journalItems == null || this.journalItems!!.size == 0) {
            // This stores the caller's list itself, not a copy. Later calls that append will
            // therefore add items into that same list object.
            this.journalItems = journalItems
        } else if (journalItems != null) {
            this.journalItems!!.addAll(journalItems)
            // Uses JournalItem's natural ordering, which the appended batch and the earlier items
            // share.
            this.journalItems!!.sort()
        }

        // The whole stored list is laid out again from the first row, and headers restart.
        sectionTitles = ArrayList()
        orderDictionary = HashMap()
        index = 0
        contactIndex = 0
        val allItems = this.journalItems
        if (allItems != null && allItems.size > 0) {
            prepareRowsList(allItems, isLoading)
        }
    }

    /**
     * Worked example: three items on days A, A and B with isLoading true give these rows. Row 0 is
     * header(0), row 1 is item(0), row 2 is item(1), row 3 is header(1), row 4 is item(2) and row
     * 5 is loading.
     */
    private fun prepareRowsList(journalItems: ArrayList<JournalItem>, isLoading: Boolean?) {
        var dateString: String?
        val tempOrderDictionary = orderDictionary
        // These are local copies of the counters, which are 0 after updateData; they are written
        // back once the loop ends.
        var index = index
        var contactIndex = contactIndex
        for (item in journalItems) {
            // The formatted day text, taken in userTimeZone, is both the grouping key and the
            // header label. Two items on the same UTC day can therefore fall under different local
            // days.
            dateString = MightyCallUtils.changeDateAndTimeFormat(item.created.toString(), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "MMM d, yyyy", userTimeZone)
            // An item whose date cannot be formatted gets no header of its own and sits under the
            // preceding header, if any.
            if (dateString != null) {
                if (!sectionTitles!!.contains(dateString)) {
                    sectionTitles!!.add(dateString)
                    // A header's Order index points into sectionTitles, and that title was just
                    // appended at the last slot.
                    tempOrderDictionary!![index] = Order(VIEW_TYPE_HEADER, sectionTitles!!.size - 1)
                    index += 1
                }
            }
            // An item's Order index equals its position in journalItems, because rows are built in
            // the same order as the list.
            tempOrderDictionary!![index] = Order(
                VIEW_TYPE_HISTORY_ITEM, contactIndex
            )
            index += 1
            contactIndex += 1
        }
        this.index = index
        this.contactIndex = contactIndex

        // isLoading must be non-null. The loading row takes the next free position without
        // advancing index; the next updateData lays every row out again, so it goes unless still
        // loading.
        if (isLoading!!)
            // The loading row's Order index is its own row position, not an index into either
            // list.
            tempOrderDictionary!![index] = Order(
                VIEW_TYPE_LOADING, index
            )
    }

    /**
     * Item rows form runs between non-item rows, and the ends of each run are rounded. A run of
     * one item is both first and last, so it gets the fully rounded drawable.
     */
    fun getItemBackground(position: Int) : Int {
        if (isItemInFirsPosition(position) && isItemInLastPosition(position))
            return R.drawable.rounded_list_row
        else if (isItemInFirsPosition(position))
            return R.drawable.rounded_list_row_first_item
        else if (isItemInLastPosition(position))
            return R.drawable.rounded_list_row_last_item
        else
            return R.drawable.rounded_list_row_middle_item
    }

    /**
     * Returns four pixel values converted from dp. The first row of a run gets 8dp at index 1, the
     * last row gets 8dp at index 3, and the other rows get 0 and 1dp. A single-item run takes the
     * first-row branch, because that check comes first.
     */
    fun getItemMargins(position: Int): ArrayList<Int>? {
        val returnMargins = ArrayList<Int>()
        if (isItemInFirsPosition(position)){
            returnMargins.add(0, MightyCallUtils.convertDpToPixel(16f))
            returnMargins.add(1, MightyCallUtils.convertDpToPixel(8f))
            returnMargins.add(2, MightyCallUtils.convertDpToPixel(16f))
            returnMargins.add(3, MightyCallUtils.convertDpToPixel(1f))
        }
        else if (isItemInLastPosition(position)){
            returnMargins.add(0, MightyCallUtils.convertDpToPixel(16f))
            returnMargins.add(1, 0)
            returnMargins.add(2, MightyCallUtils.convertDpToPixel(16f))
            returnMargins.add(3, MightyCallUtils.convertDpToPixel(8f))
        }
        else{
            returnMargins.add(0, MightyCallUtils.convertDpToPixel(16f))
            returnMargins.add(1, 0)
            returnMargins.add(2, MightyCallUtils.convertDpToPixel(16f))
            returnMargins.add(3, MightyCallUtils.convertDpToPixel(1f))
        }

        return returnMargins
    }

    /**
     * The row counts as first when the previous position is absent or is not an item row. At
     * position 0 the lookup of -1 finds nothing, so it returns true.
     */
    fun isItemInFirsPosition(position: Int) : Boolean{
        if (orderDictionary!![position - 1] == null || (orderDictionary!![position  - 1])!!.getViewType() != VIEW_TYPE_HISTORY_ITEM){
            return true
        }
        return false
    }

    /**
     * An item directly before the loading row, or at the final position, also counts as last.
     */
    fun isItemInLastPosition(position: Int) : Boolean{
        if (orderDictionary!![position + 1] == null || (orderDictionary!![position + 1])!!.getViewType() != VIEW_TYPE_HISTORY_ITEM){
            return true
        }
        return false
    }

    /**
     * The count includes header rows and the loading row, not just items.
     */
    fun getCount(): Int {
        return if (orderDictionary != null) orderDictionary!!.size else 0
    }

    /**
     * Returns -1 for positions missing from the map, and maps any stored type other than 0 or 1 to
     * loading.
     */
    fun getViewType(position: Int): Int {
        val viewTypeOrder = orderDictionary!![position] ?: return -1
        when (viewTypeOrder.getViewType()) {
            0 -> return VIEW_TYPE_HEADER

            1 -> return VIEW_TYPE_HISTORY_ITEM
        }
        return VIEW_TYPE_LOADING
    }

    /**
     * This is meaningful only at header positions, where the Order index points into
     * sectionTitles.
     */
    fun getDateString(position: Int): String? {
        val order = orderDictionary!![position] ?: return null
        val index = order.getIndex()
        return sectionTitles!![index]
    }

    /**
     * Walks backward to the nearest header and falls back to 0 if none is found. In the worked
     * example, position 4 returns 3.
     */
    fun getHeaderPositionForItem(itemPosition: Int): Int {
        var headerPosition = 0
        var position = itemPosition
        do {
            if (this.isHeader(position)) {
                headerPosition = position
                break
            }
            position--
        } while (position >= 0)
        return headerPosition
    }

    fun isHeader(position: Int): Boolean {
        return getViewType(position) == VIEW_TYPE_HEADER
    }

    /**
     * This is meaningful only at item rows, where the Order index points into journalItems.
     */
    fun getItem(position: Int): JournalItem? {
        val order = orderDictionary!![position] ?: return null
        val index = order.getIndex()
        return journalItems!![index]
    }

    /**
     * Describes one row: how to interpret index depends on viewType.
     */
    class Order(private var viewType: Int, private var index: Int) {

        fun getViewType(): Int {
            return viewType
        }

        fun setViewType(viewType: Int) {
            this.viewType = viewType
        }

        fun getIndex(): Int {
            return index
        }

        fun setIndex(index: Int){
            this.index = index
        }
    }

    /**
     * These values are stored in Order and returned from getViewType.
     */
    companion object {

        /**
         * View State String Identifiers
         */
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_HISTORY_ITEM = 1
        const val VIEW_TYPE_LOADING = 2
    }
}
