package com.almenix.mightycall.models.models

import com.almenix.mightycall.ui.filters.JournalFiltersViewModel

/**
 * One section of the journal filters as the filters screen shows it: the labels with their
 * checked states, its title and how many items it shows before it is opened. Travels between the
 * filter screens as JSON.
 */
class FiltrationType {

    enum class FilterType {
        DATE, INBOUND_TYPE_CALL, OUTBOUND_TYPE_CALL, VOICEMAIL_STATUS, STATUS_OF_REQUEST, BUSINESS_NUMBERS, TEAM
    }

    var type: FilterType = FilterType.DATE
    var dataList: ArrayList<String> = ArrayList()
    var dataState: ArrayList<Boolean> = ArrayList()
    var categoryList: ArrayList<JournalFiltersViewModel.FilterCategory> = ArrayList()
    var labelList: ArrayList<String> = ArrayList()
    var itemVisibilityList: ArrayList<Boolean> = ArrayList()
    var titleID: Int? = null
    var subTitleID: Int? = null

    /**
     * The text the title's format gets, the number of checked items or "All".
     */
    var count: String? = null
    var spanCount: Int = 1
    var itemCount: Int = 0
    var needCut: Boolean = false
    var needGoToActivity: Boolean = false
    var showArrow: Boolean = false

    /**
     * The first count labels, shown while a cut section is closed.
     */
    fun getCutDataList(count: Int): ArrayList<String> = ArrayList(dataList.take(count))

    fun getCutStateList(count: Int): ArrayList<Boolean> = ArrayList(dataState.take(count))
}
