/*
 * Flattens parallel lists of team names, selection states and categories into adapter rows:
 * orderDictionary maps each row position to an Order holding a view type and an index into either
 * the deduplicated categories or the team list. A header row goes just before the first item of
 * each new category. A first fill keeps the caller's list objects, not copies, so state edits the
 * caller makes show up in getItemState. It also buckets selection counts into analytics labels.
 */
package com.almenix.mightycall.ui.filters

import androidx.lifecycle.ViewModel

class TeamViewModel(
    list: ArrayList<String>?,
    itemsRemove: ArrayList<Boolean>?,
    filterCategory: ArrayList<JournalFiltersViewModel.FilterCategory>?
) : ViewModel() {

    private var orderDictionary: HashMap<Int, Order>? = null
    private var categoryList: ArrayList<JournalFiltersViewModel.FilterCategory>? = null
    private var teamList: ArrayList<String>? = null
    private var teamStates: ArrayList<Boolean>? = null

    private val categories = ArrayList<JournalFiltersViewModel.FilterCategory>()
    /**
     * Next free row position and next team index, kept across updateData calls so appended items
     * continue the numbering.
     */
    private var index = 0
    private var contactIndex = 0


    init {
        updateData(list, itemsRemove, filterCategory)
    }

    fun updateData(
        list: ArrayList<String>?,
        itemsRemove: ArrayList<Boolean>?,
        filterCategory: ArrayList<JournalFiltersViewModel.FilterCategory>?
    ) {
        // An empty team list means a fresh start: references are adopted and the row map is
        // replaced, but categories, index and contactIndex are not reset, so rows begin at 0 only
        // if no rows were built before.
        if (teamList == null || teamList?.size == 0) {
            orderDictionary = hashMapOf()
            categoryList = filterCategory
            teamList = list
            teamStates = itemsRemove
        } else {
            // Later calls append, and the new rows index into the combined lists.
            list?.let { teamList?.addAll(it) }
            filterCategory?.let { categoryList?.addAll(it) }
            itemsRemove?.let { teamStates?.addAll(it) }
        }

        if (list != null && list.size > 0) {
            prepareRowsList(list, filterCategory)
        }
    }

    private fun prepareRowsList(list: ArrayList<String>?, filterCategory: ArrayList<JournalFiltersViewModel.FilterCategory>?) {
        var index = this.index
        var contactIndex = this.contactIndex
        // filterCategory must be at least as long as list. For example, names [A, B, C] with
        // categories [X, X, Y] give rows header X, A, B, header Y, C, so getCount returns 5.
        list?.forEachIndexed { positionForState, _ ->
            val category = filterCategory?.get(positionForState)

            category?.let {
                if (!categories.contains(it)) {
                    categories.add(it)
                    orderDictionary?.set(index, Order(VIEW_TYPE_CATEGORY, categories.size - 1))
                    index++
                }
            }

            orderDictionary?.set(index, Order(VIEW_TYPE_TEAM_LIST, contactIndex))
            index++

            contactIndex++
        }

        this.index = index
        this.contactIndex = contactIndex
    }

    fun getItem(index: Int): String? {
        var temp: String? = null
        orderDictionary?.let {
            val order = it[index]
            order?.let {
                teamList?.let {
                    // Uses Order.index as a team index whatever the row type, so the result is
                    // meaningful only for item rows.
                    temp = teamList?.get(order.index)
                }
            }
        }
        return temp
    }

    fun getCategories(index: Int): JournalFiltersViewModel.FilterCategory? {
        var category: JournalFiltersViewModel.FilterCategory? = null
        orderDictionary?.let {
            if (index >= it.size) {
                return null
            }
            val order = it[index] ?: return null
            if (order.index < categories.size) {
                category = categories[order.index]
            }
        }
        return category
    }

    fun getCount(): Int {
        return orderDictionary?.size ?: 0
    }

    fun getViewType(position: Int): Int {
        val order = orderDictionary?.get(position) ?: return -1
        return if (order.viewType == VIEW_TYPE_CATEGORY) VIEW_TYPE_CATEGORY else VIEW_TYPE_TEAM_LIST
    }

    fun getItemState(position: Int): Boolean? {
        var state: Boolean? = null
        orderDictionary?.let {
            val order = it[position]
            order?.let {
                state = teamStates?.get(order.index) ?: false
            }
        }
        return state
    }

    fun getFiltrationCountForMixpanel(states: ArrayList<Boolean>?): String? {
        var statusStr = ""

        if (states.isNullOrEmpty()) {
            return ""
        }

        var count = 0
        states.forEach {
            if (it) {
                count++
            }
        }

        // For example, [true, false, true] gives "Several", one true out of one gives "All", and
        // none true falls through to an empty string.
        if (count == states.size) {
            return "All"
        }

        if (count > 1 && count < states.size) {
            return "Several"
        }

        if (count == 1) {
            return "Single"
        }

        return statusStr
    }

    class Order(viewType: Int, index: Int) {
        var viewType = 0
        var index = 0

        init {
            this.viewType = viewType
            this.index = index
        }
    }



    companion object {
        const val VIEW_TYPE_CATEGORY = 0
        const val VIEW_TYPE_TEAM_LIST = 1;
    }
}
