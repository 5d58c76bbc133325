/*
 * Holds the journal's filter selections as label-to-checked maps inside one JournalFilters object,
 * which is read from and written to SharedPreferences as a Gson JSON string. Construction loads
 * the stored object and reconciles its business numbers with the user's. If nothing was stored it
 * builds defaults, and then it asks the team repository for agents, groups and VM boxes, merges
 * them in and calls the listener when that request ends either way. The screen reads
 * FiltrationType blocks from getFiltrationType and writes toggles back through setFilter, while
 * the request side reads checked labels, IDs and the fromDate/toDate bounds, and saveFilters
 * persists the object. Map insertion order is the display order, so the sort helpers rebuild maps,
 * and lists built per category rely on keys and states being read in the same order.
 */
package com.almenix.mightycall.ui.filters

import android.content.SharedPreferences
import android.view.View
import com.google.gson.Gson
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.models.models.FiltrationType
import com.almenix.mightycall.models.models.FiltrationType.FilterType
import com.almenix.mightycall.models.models.journal.JournalAgent
import com.almenix.mightycall.models.models.journal.JournalFilters
import com.almenix.mightycall.models.models.journal.JournalGroup
import com.almenix.mightycall.models.models.journal.JournalVMBox
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.repositories.BaseTeamRepository
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.util.TimeHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import com.almenix.mightycall.ui.filters.JournalFiltersViewModelKt.*

class JournalFiltersViewModel(private var teamRepository: BaseTeamRepository?, preferences: SharedPreferences?, private var user: User?, private var listener: UpdateListener? = null) {
    // Null until loadFilters or setDefaultValues assigns it; every access below is a null-safe
    // call, so anything invoked while it is null quietly does nothing.
    private var journalFilters: JournalFilters? = null

    // The order matters: loadBusinessNumbers only edits stored filters, so on a first run it finds
    // journalFilters null and setDefaultValues builds the number map instead; updateTeam runs last
    // because its callback merges team members into whatever object these steps produced.
    init {
        loadFilters(preferences)
        user?.bNumbers?.let { loadBusinessNumbers(it) }
        // A stored object is kept and only gets voicemail statuses filled in when they are
        // missing; a missing object is rebuilt from scratch.
        if (journalFilters == null) setDefaultValues() else addNewFilters()
        updateTeam()
    }

    // Applies every label/state pair the screen hands back, one setFilter call each, then re-sorts
    // the three team maps so checked entries move ahead of unchecked ones. dataList and dataState
    // must be parallel; the state for a label is found through indexOf, which returns the first
    // position of that label.
    fun setFilter(filtrationType: FiltrationType) {
        val type: FilterType = filtrationType.type
        val dataSet = filtrationType.dataList
        val statesSet = filtrationType.dataState
        for (label in dataSet) {
            val i = dataSet.indexOf(label)
            val itemLabel = dataSet[i]
            val isChecked = statesSet[i]
            setFilter(type, itemLabel, null, isChecked)
        }
        sortAgents()
        sortGroups()
        sortVMBoxes()
    }

    // Writes one toggle into the map of its category. For the inbound, outbound, voicemail,
    // request and business-number categories an unknown label is simply added as a new key, so the
    // label must match the stored key exactly, which for business numbers is the formatted form.
    fun setFilter(type: FilterType, value: String, editedLabel: String?, isChecked: Boolean) {
        when (type) {
            // Date choices are exclusive: the matching key takes isChecked and every other key is
            // forced to false. Example: with keys DATE_TODAY, DATE_SEVEN_DAY and a custom slot,
            // passing DATE_SEVEN_DAY and true leaves only DATE_SEVEN_DAY true.
            FilterType.DATE -> {
                journalFilters?.getFromDate()?.let {
                    for (key in it.keys) {
                        if (key == value) {
                            // Only a custom date can be replaced by the edited label
                            if (editedLabel != null && value != DATE_TODAY && value != DATE_SEVEN_DAY) {
                                // Swapping the key keeps a single custom slot but under the newly
                                // picked label, which fromDate and toDate later parse as a
                                // dd.MM.yyyy date.
                                it.remove(value)
                                it[editedLabel] = isChecked
                            } else {
                                it[value] = isChecked
                            }
                        } else {
                            it[key] = false
                        }
                    }
                }
            }
            FilterType.INBOUND_TYPE_CALL -> {
                journalFilters?.getInboundCalls()?.let {
                    it[value] = isChecked
                }
            }
            FilterType.OUTBOUND_TYPE_CALL -> {
                journalFilters?.getOutboundCalls()?.let {
                    it[value] = isChecked
                }
            }
            FilterType.VOICEMAIL_STATUS -> {
                journalFilters?.getVoicemailStatuses()?.let {
                    it[value] = isChecked
                }
            }
            FilterType.STATUS_OF_REQUEST -> {
                journalFilters?.getRequestStatuses()?.let {
                    it[value] = isChecked
                }
            }
            FilterType.BUSINESS_NUMBERS -> {
                journalFilters?.getBusinessNumbers()?.let {
                    it[value] = isChecked
                }
            }
            // A team label is only updated where it already exists, so unlike the other categories
            // no key is created; a name present in more than one of the three maps is toggled in
            // each of them.
            FilterType.TEAM -> {
                journalFilters?.getVMBoxes()?.let {
                    for (key in it.keys) {
                        if (key == value) {
                            journalFilters?.getVMBoxes()?.put(value, isChecked)
                        }
                    }
                }
                journalFilters?.getAgents()?.let {
                    for (key in it.keys) {
                        if (key == value) {
                            journalFilters?.getAgents()?.put(value, isChecked)
                        }
                    }
                }
                journalFilters?.getGroups()?.let {
                    for (key in it.keys) {
                        if (key == value) {
                            journalFilters?.getGroups()?.put(value, isChecked)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    // Only the voicemail statuses are checked for absence; every other stored category is kept
    // exactly as loaded.
    private fun addNewFilters() {
        if (journalFilters?.getVoicemailStatuses() == null || journalFilters?.getVoicemailStatuses()?.isNullOrEmpty() == true) {
            setVMStatusesDefaultValues()
        }
    }

    // Returns the keys of one category in map order. For TEAM the three maps are concatenated as
    // VM boxes, then groups, then agents; getFilterState and getFiltersCategoryList follow the
    // same order, because callers pair these lists by index.
    private fun getFilterList(type: FilterType): ArrayList<String> {
        val filters = ArrayList<String>()
        when (type) {
            FilterType.DATE -> {
                journalFilters?.getFromDate()?.keys?.let { filters.addAll(it) }
            }
            FilterType.INBOUND_TYPE_CALL -> {
                journalFilters?.getInboundCalls()?.keys?.let { filters.addAll(it) }
            }
            FilterType.OUTBOUND_TYPE_CALL -> {
                journalFilters?.getOutboundCalls()?.keys?.let { filters.addAll(it) }
            }
            FilterType.VOICEMAIL_STATUS -> {
                journalFilters?.getVoicemailStatuses()?.keys?.let { filters.addAll(it) }
            }
            FilterType.STATUS_OF_REQUEST -> {
                journalFilters?.getRequestStatuses()?.keys?.let { filters.addAll(it) }
            }
            FilterType.BUSINESS_NUMBERS -> {
                journalFilters?.getBusinessNumbers()?.keys?.let { filters.addAll(it) }
            }
            FilterType.TEAM -> {
                journalFilters?.getVMBoxes()?.keys?.let { filters.addAll(it) }
                journalFilters?.getGroups()?.keys?.let { filters.addAll(it) }
                journalFilters?.getAgents()?.keys?.let { filters.addAll(it) }
            }
            else -> {}
        }
        return filters
    }

    // Builds the states parallel to getFilterList, in the same order; a missing or null value
    // reads as false, so there is exactly one entry per key.
    private fun getFilterState(type: FilterType): ArrayList<Boolean> {
        val filters = ArrayList<Boolean>()
        when (type) {
            FilterType.DATE -> {
                journalFilters?.getFromDate()?.keys?.forEach {
                    filters.add(journalFilters?.getFromDate()?.get(it) == true)
                }
            }
            FilterType.INBOUND_TYPE_CALL -> {
                journalFilters?.getInboundCalls()?.keys?.forEach {
                    filters.add(journalFilters?.getInboundCalls()?.get(it) == true)
                }
            }
            FilterType.OUTBOUND_TYPE_CALL -> {
                journalFilters?.getOutboundCalls()?.keys?.forEach {
                    filters.add(journalFilters?.getOutboundCalls()?.get(it) == true)
                }
            }
            FilterType.VOICEMAIL_STATUS -> {
                journalFilters?.getVoicemailStatuses()?.keys?.forEach {
                    filters.add(journalFilters?.getVoicemailStatuses()?.get(it) == true)
                }
            }
            FilterType.STATUS_OF_REQUEST -> {
                journalFilters?.getRequestStatuses()?.keys?.forEach {
                    filters.add(journalFilters?.getRequestStatuses()?.get(it) == true)
                }
            }
            FilterType.BUSINESS_NUMBERS -> {
                journalFilters?.getBusinessNumbers()?.keys?.forEach {
                    filters.add(journalFilters?.getBusinessNumbers()?.get(it) == true)
                }
            }
            FilterType.TEAM -> {
                journalFilters?.getVMBoxes()?.keys?.forEach {
                    filters.add(journalFilters?.getVMBoxes()?.get(it) == true)
                }
                journalFilters?.getGroups()?.keys?.forEach {
                    filters.add(journalFilters?.getGroups()?.get(it) == true)
                }
                journalFilters?.getAgents()?.keys?.forEach {
                    filters.add(journalFilters?.getAgents()?.get(it) == true)
                }
            }
            else -> {}
        }
        return filters
    }

    // Tags each TEAM label with the map it comes from; every other category gets an empty list. A
    // label found in two maps gets two tags, so the result lines up with dataList index by index
    // only while names are unique across agents, groups and VM boxes.
    private fun getFiltersCategoryList(type: FilterType, dataList: ArrayList<String>): ArrayList<FilterCategory> {
        val list = ArrayList<FilterCategory>()
        when (type) {
            FilterType.DATE -> {}
            FilterType.INBOUND_TYPE_CALL -> {}
            FilterType.OUTBOUND_TYPE_CALL -> {}
            FilterType.VOICEMAIL_STATUS -> {}
            FilterType.STATUS_OF_REQUEST -> {}
            FilterType.BUSINESS_NUMBERS -> {}
            FilterType.TEAM -> {
                for (item in dataList) {
                    journalFilters?.getVMBoxes()?.keys?.forEach {
                        if (item == it) list.add(FilterCategory.VM_BOX)
                    }
                    journalFilters?.getGroups()?.keys?.forEach {
                        if (item == it) list.add(FilterCategory.GROUPS)
                    }
                    journalFilters?.getAgents()?.keys?.forEach {
                        if (item == it) list.add(FilterCategory.AGENTS)
                    }
                }
            }
            else -> {}
        }
        return list
    }

    // Classifies how many entries are checked. With five entries: five gives All, three gives
    // Several, one gives Single, none gives None. The All test comes first, so one checked entry
    // out of one, or an empty category (0 of 0), also gives All.
    private fun getFiltrationCountForMixpanelInternal(type: FilterType): String {
        var result = ""
        val states = getFilterState(type)
        var numOfCheckedItems = 0
        states.forEach { if (it) numOfCheckedItems++ }
        result = when {
            numOfCheckedItems == states.size -> "All"
            numOfCheckedItems > 1 && numOfCheckedItems < states.size -> "Several"
            numOfCheckedItems == 1 -> "Single"
            numOfCheckedItems == 0 -> "None"
            else -> ""
        }
        return result
    }

    // Joins the checked labels with semicolons in map order, e.g. labels A, B, C with states true,
    // false, true give A;C. If the two lists differ in length the result stays empty.
    private fun getFiltrationStringForMixpanelInternal(type: FilterType): String {
        var result = ""
        val labels = getFilterList(type)
        val states = getFilterState(type)
        if (labels.size == states.size) {
            states.forEachIndexed { index, isItemCheck ->
                if (isItemCheck) {
                    if (result.isNotEmpty()) {
                        result += ";"
                    }
                    result += labels[index]
                }
            }
        }
        return result
    }

    // Display labels for the business numbers, looked up through user.getLabelForPhone. Stored
    // keys are in formatted form, so each is stripped before lookup; when no numbers are stored
    // the user's own numbers are passed as they are. Empty when user is null.
    private val labelList: ArrayList<String>
        get() {
            val labelList = ArrayList<String>()
            val bNumbers = ArrayList<String>()
            journalFilters?.getBusinessNumbers()?.let {
                bNumbers.addAll(it.keys)
            }
            user?.let {
                if (bNumbers.isEmpty()) {
                    it.bNumbers?.let { numbers ->
                        for (bNumber in numbers) {
                            labelList.add(it.getLabelForPhone(bNumber))
                        }
                    }
                } else {
                    for (bNumber in bNumbers) {
                        val number = Utils().stripPhoneNumber(bNumber)
                        labelList.add(it.getLabelForPhone(number))
                    }
                }
            }
            return labelList
        }

    // Agent names whose value is true, in the map's current order.
    private val selectedAgentNames: ArrayList<String>
        get() {
            val agents = ArrayList<String>()
            journalFilters?.getAgents()?.keys?.let { keys ->
                journalFilters?.getAgents()?.let {
                    for (key in keys) {
                        if (!it.isNullOrEmpty()) {
                            if (it[key] == true) {
                                agents.add(key)
                            }
                        }
                    }
                }
            }
            return agents
        }

    // Checked agents as IDs rather than names, for callers that filter by ID.
    val agentsIDs: ArrayList<String>
        get() {
            return selectedAgentsIDs
        }

    // The agentsIDs map holds ID to name, and the name is the key of the agents map; an ID is
    // returned when the name it points to is checked. Example: {id1 -> nameA, id2 -> nameB} with
    // nameA true and nameB false gives [id1].
    private val selectedAgentsIDs: ArrayList<String>
        get() {
            val agentsIDs = ArrayList<String>()
            journalFilters?.let { filters ->
                filters.getAgentsIDs()?.let { agentsIdsMap ->
                    val agentsMap = filters.getAgents()
                    if (agentsIdsMap.isNotEmpty()) {
                        for (entry in agentsIdsMap.entries) {
                            val key = entry.key
                            val value = entry.value
                            if (!agentsMap.isNullOrEmpty() && value != null && agentsMap[value] == true) {
                                agentsIDs.add(key)
                            }
                        }
                    }
                }
            }
            return agentsIDs
        }

    // Group names whose value is true, in map order.
    private val selectedGroupNames: ArrayList<String>
        get() {
            val groups = ArrayList<String>()
            journalFilters?.getGroups()?.keys?.let { keys ->
                journalFilters?.getGroups()?.let {
                    for (key in keys) {
                        if (!it.isNullOrEmpty()) {
                            if (it[key] == true) {
                                groups.add(key)
                            }
                        }
                    }
                }
            }
            return groups
        }

    val groupsIDs: ArrayList<String>
        get() {
            return selectedGroupsIDs
        }

    // Same lookup as selectedAgentsIDs, through the group ID-to-name map.
    private val selectedGroupsIDs: ArrayList<String>
        get() {
            val groupsIDs = ArrayList<String>()
            journalFilters?.let { filters ->
                filters.getGroupsIDs()?.let { groupsIdsMap ->
                    val groupsMap = filters.getGroups()
                    if (groupsIdsMap.isNotEmpty()) {
                        for (entry in groupsIdsMap.entries) {
                            val key = entry.key
                            val value = entry.value
                            if (!groupsMap.isNullOrEmpty() && value != null && groupsMap[value] == true) {
                                groupsIDs.add(key)
                            }
                        }
                    }
                }
            }
            return groupsIDs
        }

    // VM box names whose value is true, in map order.
    private val selectedVMBoxNames: ArrayList<String>
        get() {
            val vmBoxes = ArrayList<String>()
            journalFilters?.getVMBoxes()?.keys?.let { keys ->
                journalFilters?.getVMBoxes()?.let {
                    for (key in keys) {
                        if (!it.isNullOrEmpty()) {
                            if (it[key] == true) {
                                vmBoxes.add(key)
                            }
                        }
                    }
                }
            }
            return vmBoxes
        }

    val vmBoxesIDs: ArrayList<String>
        get() {
            return selectedVMBoxesIDs
        }

    // Same lookup as selectedAgentsIDs, through the VM box ID-to-name map.
    private val selectedVMBoxesIDs: ArrayList<String>
        get() {
            val vmBoxesIDs = ArrayList<String>()
            journalFilters?.let { filters ->
                filters.getVMBoxesIDs()?.let { vmBoxesIdsMap ->
                    val vmBoxesMap = filters.getVMBoxes()
                    if (vmBoxesIdsMap.isNotEmpty()) {
                        for (entry in vmBoxesIdsMap.entries) {
                            val key = entry.key
                            val value = entry.value
                            if (!vmBoxesMap.isNullOrEmpty() && value != null && vmBoxesMap[value] == true) {
                                vmBoxesIDs.add(key)
                            }
                        }
                    }
                }
            }
            return vmBoxesIDs
        }

    // Reconciles stored business-number keys with the user's numbers. Each stored key is stripped
    // and dropped when the user's list does not contain it; each user number is then formatted and
    // added unchecked if missing. Removals wait until the end because the key set is being
    // iterated. Does nothing when journalFilters is still null or the user list is empty.
    private fun loadBusinessNumbers(bNumbers: List<String>) {
        val strippedNumbers = bNumbers
        if (strippedNumbers.isEmpty()) return
        val numbersForRemoving = ArrayList<String>()
        journalFilters?.getBusinessNumbers()?.let { filterMap ->
            val filterNumbers = filterMap.keys
            for (filterNumber in filterNumbers) {
                val bNumber = Utils().stripPhoneNumber(filterNumber)
                if (!strippedNumbers.contains(bNumber)) {
                    numbersForRemoving.add(filterNumber)
                }
            }
            for (phoneNumber in strippedNumbers) {
                val number = Utils().formatPhoneNumber(phoneNumber)
                number?.let {
                    if (!filterMap.containsKey(it)) {
                        filterMap[it] = false
                    }
                    // With exactly one business number there is nothing to choose between, so its
                    // state is reset to false every time; businessNumberCompVisibility also hides
                    // the section in that case.
                    if (strippedNumbers.size == 1) {
                        filterMap[it] = false
                    }
                }
            }
            for (key in numbersForRemoving) {
                filterMap.remove(key)
            }
        }
    }

    // Parses the string written by saveFilters back into a JournalFilters; a null or empty string
    // returns early and leaves journalFilters null, which makes init fall back to
    // setDefaultValues.
    private fun loadFilters(preferences: SharedPreferences?) {
        val gson = Gson()
        preferences?.let {
            val userFilters = Preferences.getJournalFilters(it)
            if (userFilters == null || userFilters.isEmpty()) {
                return
            } else {
                journalFilters = gson.fromJson(userFilters, JournalFilters::class.java)
            }
        }
    }

    // Merges the team's agents into the agents map (name to checked) and the agentsIDs map (ID to
    // name). A known ID keeps its checked state across a rename, a new ID comes in unchecked, and
    // an ID no longer in the team is removed along with its name. Does nothing if either map is
    // null.
    private fun saveAgents(agents: ArrayList<JournalAgent>) {
        journalFilters?.let { filters ->
            filters.getAgents()?.let { filtersMap ->
                filters.getAgentsIDs()?.let { filtersIdsMap ->
                    val agentsIDs = ArrayList<String>()
                    for (agent in agents) {
                        if (filtersIdsMap.containsKey(agent.id)) {
                            val filterName = filtersIdsMap[agent.id]
                            if (filterName != agent.fullName) {
                                // remove returns the state stored under the old name, and == true
                                // turns a missing value into false. Example: id1 stored as nameA
                                // and checked, now named nameB, ends as nameB -> true with nameA
                                // gone.
                                filtersMap[agent.fullName.toString()] = filtersMap.remove(filterName) == true
                                filtersIdsMap[agent.id.toString()] = agent.fullName.toString()
                            }
                        } else {
                            filtersIdsMap[agent.id.toString()] = agent.fullName.toString()
                            filtersMap[agent.fullName.toString()] = false
                        }
                        agentsIDs.add(agent.id.toString())
                    }
                    // IDs not seen in this team list are collected first and removed afterwards,
                    // because the key set cannot change while it is being iterated.
                    val invalidKeys = ArrayList<String>()
                    for (key in filtersIdsMap.keys) {
                        if (!agentsIDs.contains(key)) {
                            invalidKeys.add(key)
                        }
                    }
                    for (key in invalidKeys) {
                        filtersMap.remove(filtersIdsMap[key])
                        filtersIdsMap.remove(key)
                    }
                    // A lone agent is always unchecked, like a single business number, so a
                    // one-agent team adds no active filter.
                    if (filtersMap.size == 1) {
                        val key = filtersMap.keys.elementAt(0)
                        filtersMap[key] = false
                    }
                    filters.setAgents(filtersMap)
                    filters.setAgentsIDs(filtersIdsMap)
                    // New and renamed names are appended at the end of the map, so sorting
                    // restores the current-user-first, checked-before-unchecked order.
                    sortAgents()
                }
            }
        }
    }

    // Same merge as saveAgents for groups, but without the single-entry rule, so a lone group
    // keeps its checked state.
    private fun saveGroups(groups: ArrayList<JournalGroup>) {
        journalFilters?.let { filters ->
            filters.getGroups()?.let { filtersMap ->
                filters.getGroupsIDs()?.let { filtersIdsMap ->
                    val groupsIDs = ArrayList<String>()
                    for (group in groups) {
                        if (filtersIdsMap.containsKey(group.id)) {
                            val filterName = filtersIdsMap[group.id]
                            if (filterName != group.name) {
                                filtersMap[group.name.toString()] = filtersMap.remove(filterName) == true
                                filtersIdsMap[group.id.toString()] = group.name.toString()
                            }
                        } else {
                            filtersIdsMap[group.id.toString()] = group.name.toString()
                            filtersMap[group.name.toString()] = false
                        }
                        groupsIDs.add(group.id.toString())
                    }
                    val invalidKeys = ArrayList<String>()
                    for (key in filtersIdsMap.keys) {
                        if (!groupsIDs.contains(key)) {
                            invalidKeys.add(key)
                        }
                    }
                    for (key in invalidKeys) {
                        filtersMap.remove(filtersIdsMap[key])
                        filtersIdsMap.remove(key)
                    }
                    filters.setGroups(filtersMap)
                    filters.setGroupsIDs(filtersIdsMap)
                    sortGroups()
                }
            }
        }
    }

    // Same merge as saveGroups for VM boxes; a lone VM box also keeps its state.
    private fun saveVMBoxes(vmBoxes: ArrayList<JournalVMBox>) {
        journalFilters?.let { filters ->
            filters.getVMBoxes()?.let { filtersMap ->
                filters.getVMBoxesIDs()?.let { filtersIdsMap ->
                    val vmBoxesIDs = ArrayList<String>()
                    for (vmBox in vmBoxes) {
                        if (filtersIdsMap.containsKey(vmBox.id)) {
                            val filterName = filtersIdsMap[vmBox.id]
                            if (filterName != vmBox.name) {
                                filtersMap[vmBox.name.toString()] = filtersMap.remove(filterName) == true
                                filtersIdsMap[vmBox.id.toString()] = vmBox.name.toString()
                            }
                        } else {
                            filtersIdsMap[vmBox.id.toString()] = vmBox.name.toString()
                            filtersMap[vmBox.name.toString()] = false
                        }
                        vmBoxesIDs.add(vmBox.id.toString())
                    }
                    val invalidKeys = ArrayList<String>()
                    for (key in filtersIdsMap.keys) {
                        if (!vmBoxesIDs.contains(key)) {
                            invalidKeys.add(key)
                        }
                    }
                    for (key in invalidKeys) {
                        filtersMap.remove(filtersIdsMap[key])
                        filtersIdsMap.remove(key)
                    }
                    filters.setVMBoxes(filtersMap)
                    filters.setVMBoxesIDs(filtersIdsMap)
                    sortVMBoxes()
                }
            }
        }
    }

    // Both statuses start unchecked, in a LinkedHashMap so the read entry stays before the unread
    // one. Must run after journalFilters exists, or the setter call does nothing.
    private fun setVMStatusesDefaultValues() {
        val voicemailStatusesMap = LinkedHashMap<String, Boolean>()
        with(voicemailStatusesMap)
        {
            put(VOICEMAIL_STATUS_READ, false)
            put(VOICEMAIL_STATUS_UNREAD, false)
        }
        journalFilters?.setVoicemailStatuses(voicemailStatusesMap)
    }

    // Rebuilds the agents map in display order: the entry matching the user's full name first with
    // its current state, then checked agents, then unchecked ones, each block ordered by
    // FiltersHelper.sortSelectedItemsByKey. A fresh LinkedHashMap is needed because insertion
    // order is the only order it keeps; an empty map is left alone.
    private fun sortAgents() {
        val map = LinkedHashMap<String, Boolean>()
        val filtersAgentsMap = LinkedHashMap<String, Boolean>()
        val sortedFiltersAgentsMap = LinkedHashMap<String, Boolean>()
        val admin = user?.fullName
        journalFilters?.getAgents()?.let {
            if (!it.isNullOrEmpty()) {
                for (key in it.keys) {
                    if (key != admin) {
                        if (it[key] == true) {
                            map[key] = true
                        } else {
                            filtersAgentsMap[key] = false
                        }
                    } else {
                        // The current user always goes first
                        sortedFiltersAgentsMap[key] = it[admin] == true
                    }
                }
                if (map.isNotEmpty()) {
                    sortedFiltersAgentsMap.putAll(FiltersHelper.sortSelectedItemsByKey(map))
                }
                if (filtersAgentsMap.isNotEmpty()) {
                    sortedFiltersAgentsMap.putAll(FiltersHelper.sortSelectedItemsByKey(filtersAgentsMap))
                }
                if (sortedFiltersAgentsMap.isNotEmpty()) {
                    journalFilters?.setAgents(sortedFiltersAgentsMap)
                }
            }
        }
    }

    // Replaces the business-number map with the ordering FiltersHelper.sortSelectedItems returns,
    // keeping the old map when that result is empty. Only sortFilters calls it, so setFilter
    // leaves business numbers in their current order.
    private fun sortBusinessNumbers() {
        journalFilters?.let { filters ->
            if (filters.getBusinessNumbers().isNullOrEmpty() == false) {
                val sortedMap = FiltersHelper.sortSelectedItems(filters.getBusinessNumbers())
                if (sortedMap.isNotEmpty()) journalFilters?.setBusinessNumbers(sortedMap)
            }
        }
    }

    // Checked groups first, then unchecked ones, with no current-user entry; the map is replaced
    // only when the rebuilt one is non-empty.
    private fun sortGroups() {
        val map = LinkedHashMap<String, Boolean>()
        val filtersGroupsMap = LinkedHashMap<String, Boolean>()
        val sortedFiltersGroupsMap = LinkedHashMap<String, Boolean>()
        journalFilters?.getGroups()?.let {
            if (!it.isNullOrEmpty()) {
                for (key in it.keys) {
                    if (it[key] == true) {
                        map[key] = true
                    } else {
                        filtersGroupsMap[key] = false
                    }
                }
                if (map.isNotEmpty()) {
                    sortedFiltersGroupsMap.putAll(FiltersHelper.sortSelectedItemsByKey(map))
                }
                if (filtersGroupsMap.isNotEmpty()) {
                    sortedFiltersGroupsMap.putAll(FiltersHelper.sortSelectedItemsByKey(filtersGroupsMap))
                }
                if (sortedFiltersGroupsMap.isNotEmpty()) {
                    journalFilters?.setGroups(sortedFiltersGroupsMap)
                }
            }
        }
    }

    // Same ordering as sortGroups, applied to the VM box map.
    private fun sortVMBoxes() {
        val map = LinkedHashMap<String, Boolean>()
        val filtersVMBoxesMap = LinkedHashMap<String, Boolean>()
        val sortedFiltersVMBoxesMap = LinkedHashMap<String, Boolean>()
        journalFilters?.getVMBoxes()?.let {
            if (!it.isNullOrEmpty()) {
                for (key in it.keys) {
                    if (it[key] == true) {
                        map[key] = true
                    } else {
                        filtersVMBoxesMap[key] = false
                    }
                }
                if (map.isNotEmpty()) {
                    sortedFiltersVMBoxesMap.putAll(FiltersHelper.sortSelectedItemsByKey(map))
                }
                if (filtersVMBoxesMap.isNotEmpty()) {
                    sortedFiltersVMBoxesMap.putAll(FiltersHelper.sortSelectedItemsByKey(filtersVMBoxesMap))
                }
                if (sortedFiltersVMBoxesMap.isNotEmpty()) {
                    journalFilters?.setVMBoxes(sortedFiltersVMBoxesMap)
                }
            }
        }
    }

    // On success each non-empty list is merged in, while a null or empty list leaves the stored
    // map untouched. The listener fires on both success and failure, so the screen redraws even
    // when only stored or default data is available. With a null teamRepository no request is made
    // and the listener is never called.
    private fun updateTeam() {
        teamRepository?.getTeam({ team ->
            val agents = team?.getJournalAgentList()
            val groups = team?.getJournalGroupList()
            val vmBoxes = team?.getJournalVMBoxList()
            if (!agents.isNullOrEmpty()) {
                saveAgents(agents)
            }
            if (!groups.isNullOrEmpty()) {
                saveGroups(groups)
            }
            if (!vmBoxes.isNullOrEmpty()) {
                saveVMBoxes(vmBoxes)
            }
            listener?.onUpdate()
        }, {
            listener?.onUpdate()
        })
    }

    // True only with two or more business numbers; a single number hides the section since there
    // is nothing to pick.
    val businessNumberCompVisibility: Boolean
        get() {
            return journalFilters?.getBusinessNumbers()?.let {
                it.isNotEmpty() && it.size >= 2
            } == true
        }

    // Checked business numbers in their stored, formatted key form; a null state is skipped like
    // false.
    val businessNumbers: ArrayList<String>
        get() {
            val arr = ArrayList<String>()
            journalFilters?.let {
                for (key in it.getBusinessNumbers().keys) {
                    if (it.getBusinessNumbers()[key] != null) {
                        val value = it.getBusinessNumbers()[key]
                        if (value == true) {
                            arr.add(key)
                        }
                    }
                }
            }
            return arr
        }
    // Shown when the business-number section or the team section is shown.
    val dividerLineVisibility: Boolean
        get() {
            return businessNumberCompVisibility || teamCompVisibility
        }

    // VISIBLE when any category has a checked entry. toDate is not part of filtersStates, so only
    // the fromDate choice counts for dates.
    val filterIndicatorVisibility: Int
        get() {
            if (filtersStates.contains(true)) return View.VISIBLE
            return View.GONE
        }

    // Flattens the states of every category into one list, losing which category each came from;
    // the callers here only test it for any true value.
    val filtersStates: ArrayList<Boolean>
        get() {
            val filtersStates = ArrayList<Boolean>()
            journalFilters?.getFromDate()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getInboundCalls()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getOutboundCalls()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getVoicemailStatuses()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getRequestStatuses()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getBusinessNumbers()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getAgents()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getGroups()?.let { filtersStates.addAll(it.values) }
            journalFilters?.getVMBoxes()?.let { filtersStates.addAll(it.values) }
            return filtersStates
        }

    // Builds the analytics value for one category. Inbound and outbound are reported together, the
    // requested direction first, with a semicolon between them only when both have checked labels:
    // inbound A and outbound empty give A, both filled give A;B. Business numbers and team give a
    // count class, the rest joined labels; an empty result becomes None.
    fun getFiltrationStringForMixpanel(type: FilterType): String {
        var result = ""
        when (type) {
            FilterType.DATE -> {
                val filterStr = getFiltrationStringForMixpanelInternal(type)
                // Spaces are removed from the joined date labels.
                result = filterStr.replace(" ", "")
            }
            FilterType.INBOUND_TYPE_CALL -> {
                val inboundFilters = getFiltrationStringForMixpanelInternal(type)
                val outboundFilters = getFiltrationStringForMixpanelInternal(FilterType.OUTBOUND_TYPE_CALL)
                result = if (inboundFilters.isNotEmpty() && outboundFilters.isNotEmpty()) {
                    "$inboundFilters;"
                } else {
                    inboundFilters
                }
                result += outboundFilters
            }
            FilterType.OUTBOUND_TYPE_CALL -> {
                val outboundFilters = getFiltrationStringForMixpanelInternal(type)
                val inboundFilters = getFiltrationStringForMixpanelInternal(FilterType.INBOUND_TYPE_CALL)
                result = if (outboundFilters.isNotEmpty() && inboundFilters.isNotEmpty()) {
                    "$outboundFilters;"
                } else {
                    outboundFilters
                }
                result += inboundFilters
            }
            FilterType.VOICEMAIL_STATUS -> {
                result = getFiltrationStringForMixpanelInternal(type)
            }
            FilterType.STATUS_OF_REQUEST -> {
                result = getFiltrationStringForMixpanelInternal(type)
            }
            FilterType.BUSINESS_NUMBERS -> {
                result = getFiltrationCountForMixpanelInternal(type)
            }
            FilterType.TEAM -> {
                result = getFiltrationCountForMixpanelInternal(type)
            }
            else -> {}
        }
        if (result.isEmpty()) {
            result = "None"
        }
        return result
    }

    // Packs one category into the FiltrationType the filter screen renders: labels, their states,
    // TEAM source tags, and per-category title and layout values. dataList is the same list object
    // stored in result, so the edits made to it below show up in result as well.
    fun getFiltrationType(type: FilterType): FiltrationType {
        val result = FiltrationType()
        val dataList = getFilterList(type)
        val states = getFilterState(type)
        val visibilities = ArrayList<Boolean>()
        val filtersCategoryList = getFiltersCategoryList(type, dataList)
        result.dataList = dataList
        result.dataState = states
        result.categoryList = filtersCategoryList
        result.type = type
        if (!dataList.isNullOrEmpty()) {
            dataList.forEach { _ ->
                visibilities.add(true)
            }
        }
        var numOfCheckedItems = 0
        states.forEach {
            if (it) numOfCheckedItems++
        }
        // count is the number of checked entries, or All when none or every entry is checked.
        // Example: 2 of 5 gives 2, while 0 of 5 and 5 of 5 both give All.
        val count = if (numOfCheckedItems != 0 && numOfCheckedItems != dataList.size) numOfCheckedItems.toString() else "All"
        when (type) {
            FilterType.DATE -> {
                result.titleID = R.string.filter_title_date
                for (item in dataList) {
                    // Preset keys stay as they are; a custom date stored as dd.MM.yyyy is shown in
                    // the shorter MMM d form at the same index. Both zones passed are the user's,
                    // so the day does not shift, and the stored map keeps its dd.MM.yyyy key.
                    if (item == DATE_CUSTOM || item == DATE_SEVEN_DAY || item == DATE_TODAY) continue
                    val itemIndex = dataList.indexOf(item)
                    val newItemValue = TimeHelper.changeDateAndTimeFormat(item, "dd.MM.yyyy",
                            "MMM d", User.getUserTimeZone(user?.timeZoneid, user?.timeZone),
                            User.getUserTimeZone(user?.timeZoneid, user?.timeZone))
                    dataList.remove(item)
                    newItemValue?.let { dataList.add(itemIndex, it) }
                    result.dataList = dataList
                }
                result.spanCount = 3
                result.needCut = false
                result.itemCount = 3
                result.needGoToActivity = false
                result.showArrow = false
                result.itemVisibilityList = visibilities
            }
            FilterType.INBOUND_TYPE_CALL -> {
                result.titleID = R.string.filter_calls_title
                result.subTitleID = R.string.filter_inbound_subtitle
                result.spanCount = 3
                result.needCut = false
                result.itemCount = 3
                result.needGoToActivity = false
                result.showArrow = false
                result.itemVisibilityList = visibilities
            }
            FilterType.OUTBOUND_TYPE_CALL -> {
                result.subTitleID = R.string.filter_outbound_subtitle
                result.spanCount = 2
                result.needCut = false
                result.itemCount = 2
                result.needGoToActivity = false
                result.showArrow = false
                result.itemVisibilityList = visibilities
            }
            FilterType.VOICEMAIL_STATUS -> {
                result.titleID = R.string.filter_calls_subtitle
                result.spanCount = 2
                result.needCut = false
                result.itemCount = 2
                result.needGoToActivity = false
                result.showArrow = false
                result.itemVisibilityList = visibilities
            }
            FilterType.STATUS_OF_REQUEST -> {
                result.titleID = R.string.journal_filter_status_of_request
                result.spanCount = 2
                result.needCut = false
                result.itemCount = 2
                result.needGoToActivity = false
                result.showArrow = false
                result.itemVisibilityList = visibilities
            }
            FilterType.BUSINESS_NUMBERS -> {
                result.count = count
                result.titleID = R.string.filter_calls_bnumber_title
                result.labelList = labelList
                result.spanCount = 2
                result.needCut = true
                result.itemCount = 2
                result.needGoToActivity = false
                result.showArrow = true
                result.itemVisibilityList = visibilities
            }
            FilterType.TEAM -> {
                // Only the current user's entry is marked visible
                val admin = user?.fullName
                // The all-true list built above is discarded. If the user's full name is null
                // nothing is added and the list stays empty.
                visibilities.clear()
                for (item in dataList) {
                    if (admin != null) {
                        if (admin == item) visibilities.add(true) else visibilities.add(false)
                    }
                }
                result.itemVisibilityList = visibilities
                result.titleID = R.string.filter_calls_team_title
                result.count = count
                result.spanCount = 1
                result.needCut = true
                // Team shows every entry, so itemCount follows the list size instead of the fixed
                // counts used by the other categories.
                result.itemCount = dataList.size
                result.needGoToActivity = true
                result.showArrow = true
            }
            else -> {}
        }
        return result
    }

    /**
     * Reading this has a side effect. When a custom date is checked, it also replaces
     * journalFilters.getToDate() with that single date, so toDate then returns the end of the same day.
     * Read fromDate before toDate.
     */
    val fromDate: String?
        get() {
            var fromDate: String?
            val currentTime: Long = System.currentTimeMillis()
            // Without a checked date the range starts journalSearchMaxDays days before now,
            // formatted in TimeHelper.DEFAULT_TIME_ZONE.
            val searchStartTime = currentTime - TimeUnit.DAYS.toMillis(ConfigurationManager.journalSearchMaxDays)
            fromDate = TimeHelper.getDateAndTimeInRequiredFormat(searchStartTime,
                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", TimeHelper.DEFAULT_TIME_ZONE)
            journalFilters?.let {
                it.getFromDate()?.let { fromTime ->
                    if (fromTime.isNullOrEmpty()) return fromDate
                    for (key in fromTime.keys) {
                        // The first checked key decides, and each branch returns at once;
                        // setFilter keeps at most one date checked, so there is normally only one
                        // such key.
                        if (fromTime.containsValue(true)) {
                            val value = fromTime[key]
                            if (value == true) {
                                if (DATE_SEVEN_DAY == key) {
                                    // Seven days before the current moment, not before a midnight.
                                    val weekAgoTime = currentTime - TimeUnit.DAYS.toMillis(7)
                                    fromDate = TimeHelper.getDateAndTimeInRequiredFormat(weekAgoTime,
                                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", TimeHelper.DEFAULT_TIME_ZONE)
                                    return fromDate
                                } else if (DATE_TODAY == key) {
                                    // Today's date is read in the user's time zone and its
                                    // midnight in that zone is converted to DEFAULT_TIME_ZONE, so
                                    // the range starts at the user's local start of day.
                                    val today: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                                    today.timeZone = User.getUserTimeZone(user?.timeZoneid, user?.timeZone)
                                    val stringToday = today.format(Date())
                                    fromDate = TimeHelper.changeDateAndTimeFormat(stringToday, "dd.MM.yyyy",
                                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                                            User.getUserTimeZone(user?.timeZoneid, user?.timeZone),
                                            TimeHelper.DEFAULT_TIME_ZONE).toString()
                                    return fromDate
                                } else {
                                    // Any other checked key is parsed as a dd.MM.yyyy date; the
                                    // range starts at that day's midnight in the user's zone,
                                    // converted to DEFAULT_TIME_ZONE.
                                    fromDate = TimeHelper.changeDateAndTimeFormat(key, "dd.MM.yyyy",
                                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                                            User.getUserTimeZone(user?.timeZoneid, user?.timeZone),
                                            TimeHelper.DEFAULT_TIME_ZONE).toString()
                                    val newToDatesMap = LinkedHashMap<String, Boolean>()
                                    newToDatesMap[key] = true
                                    it.setToDate(newToDatesMap)
                                    return fromDate
                                }
                            }
                        }
                    }
                }
            }
            return fromDate
        }

    // Checked inbound call types; a null state is skipped like false.
    val inboundList: ArrayList<String>
        get() {
            val arr = ArrayList<String>()
            journalFilters?.let {
                for (key in it.getInboundCalls().keys) {
                    if (it.getInboundCalls()[key] != null) {
                        val value = it.getInboundCalls()[key]
                        if (value == true) {
                            arr.add(key)
                        }
                    }
                }
            }
            return arr
        }

    // Checked outbound call types; a null state is skipped like false.
    val outboundList: ArrayList<String>
        get() {
            val arr = ArrayList<String>()
            journalFilters?.let {
                for (key in it.getOutboundCalls().keys) {
                    if (it.getOutboundCalls()[key] != null) {
                        val value = it.getOutboundCalls()[key]
                        if (value == true) {
                            arr.add(key)
                        }
                    }
                }
            }
            return arr
        }

    // Checked request statuses; a null state is skipped like false.
    val requestStatuses: ArrayList<String>
        get() {
            val arr = ArrayList<String>()
            journalFilters?.let {
                for (key in it.getRequestStatuses().keys) {
                    if (it.getRequestStatuses()[key] != null) {
                        val value = it.getRequestStatuses()[key]
                        if (value == true) {
                            arr.add(key)
                        }
                    }
                }
            }
            return arr
        }

    // True when any of the three team maps has an entry, checked or not.
    val teamCompVisibility: Boolean
        get() {
            return journalFilters?.getAgents()?.let {
                it.isNotEmpty()
            } == true || journalFilters?.getGroups()?.let {
                it.isNotEmpty()
            } == true || journalFilters?.getVMBoxes()?.let {
                it.isNotEmpty()
            } == true
        }

    // Checked names ordered as agents, then groups, then VM boxes, which is not the VM boxes,
    // groups, agents order getFilterList uses for TEAM.
    val teamNames: ArrayList<String>
        get() {
            val arr = ArrayList<String>()
            arr.addAll(selectedAgentNames)
            arr.addAll(selectedGroupNames)
            arr.addAll(selectedVMBoxNames)
            return arr
        }

    /**
     * Returns null when no toDate key is checked. Only fromDate writes this map, and only for a
     * custom date; the preset dates leave it as stored, so a key counts only while fromDate still
     * has the same date checked.
     */
    val toDate: String?
        get() {
            var toDate: String? = null
            journalFilters?.let {
                it.getToDate()?.let { fromTime ->
                    if (fromTime.isNullOrEmpty()) return toDate
                    for (key in fromTime.keys) {
                        if (fromTime.containsValue(true)) {
                            val value = fromTime[key]
                            if (value == true && it.getFromDate()?.get(key) == true) {
                                // The date key is turned into a midnight timestamp in the user's
                                // zone, rewritten in DEFAULT_TIME_ZONE, and then read back as
                                // milliseconds.
                                var millis = TimeHelper.convertDateAndTimeToMilliseconds(TimeHelper.changeDateAndTimeFormat(key,
                                        "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                                        User.getUserTimeZone(user?.timeZoneid, user?.timeZone),
                                        TimeHelper.DEFAULT_TIME_ZONE), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'")
                                // One day is added so the bound is the next midnight: a custom day
                                // starting at local 00:00 gives an end exactly 24 hours later,
                                // formatted in DEFAULT_TIME_ZONE.
                                millis += TimeUnit.DAYS.toMillis(1)
                                toDate = TimeHelper.getDateAndTimeInRequiredFormat(millis,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", TimeHelper.DEFAULT_TIME_ZONE)
                                return toDate
                            }
                        }
                    }
                }
            }
            return toDate
        }

    // Checked voicemail statuses; a null state is skipped like false.
    val voicemailStatuses: ArrayList<String>
        get() {
            val arr = ArrayList<String>()
            journalFilters?.let {
                for (key in it.getVoicemailStatuses().keys) {
                    if (it.getVoicemailStatuses()[key] != null) {
                        val value = it.getVoicemailStatuses()[key]
                        if (value == true) {
                            arr.add(key)
                        }
                    }
                }
            }
            return arr
        }

    // Same test as filterIndicatorVisibility, returned as a Boolean.
    fun hasFilters(): Boolean {
        if (filtersStates.contains(true)) {
            return true
        }
        return false
    }

    // True only for DATE with one of the two preset labels; any other type or label, including
    // null, gives false.
    fun needResetCalendar(type: FilterType, label: String?): Boolean {
        if (FilterType.DATE == type) {
            return DATE_TODAY == label || DATE_SEVEN_DAY == label
        }
        return false
    }

    // True for any non-null DATE label other than the two presets, which covers the custom slot
    // and a custom date already chosen.
    fun needShowCalendar(type: FilterType, label: String?): Boolean {
        if (label == null) return false
        return FilterType.DATE == type && DATE_TODAY != label && DATE_SEVEN_DAY != label
    }

    // Unchecks every inbound and outbound type in memory; the keys stay, and nothing is persisted
    // until saveFilters.
    fun resetCallFilters() {
        journalFilters?.let {
            it.getInboundCalls()?.let { map ->
                for (key in map.keys) {
                    map[key] = false
                }
            }
            it.getOutboundCalls()?.let { map ->
                for (key in map.keys) {
                    map[key] = false
                }
            }
        }
    }

    // Only the stored JSON is cleared by writing null; the in-memory journalFilters is unchanged,
    // so a later saveFilters writes it back. The next construction with these preferences starts
    // from defaults.
    fun resetFilters(preferences: SharedPreferences?) {
        preferences?.let {
            Preferences.storeJournalFilters(it.edit(), null)
        }
    }

    // Unchecks VM boxes only; agents and groups keep their states.
    fun resetVMBoxFilters() {
        journalFilters?.getVMBoxes()?.let {
            for (key in it.keys) {
                it[key] = false
            }
        }
    }

    // Unchecks both voicemail statuses and keeps the keys.
    fun resetVMStatusesFilters() {
        journalFilters?.getVoicemailStatuses()?.let {
            for (key in it.keys) {
                it[key] = false
            }
        }
    }

    // Serialises the whole JournalFilters, including the ID maps and toDate, into the JSON string
    // loadFilters reads back.
    fun saveFilters(preferences: SharedPreferences?) {
        val gson = Gson()
        preferences?.let {
            val filters = gson.toJson(journalFilters)
            Preferences.storeJournalFilters(it.edit(), filters)
        }
    }

    // Rebuilds every category with all entries unchecked. The three team maps are read before
    // journalFilters is replaced and put back with their names kept, since they are filled only by
    // the team request; this method does not copy the ID maps. From init journalFilters is null,
    // so no team maps are carried.
    fun setDefaultValues() {
        val tempAgentsMap = journalFilters?.getAgents()
        val tempGroupMap = journalFilters?.getGroups()
        val tempVMBoxesMap = journalFilters?.getVMBoxes()
        journalFilters = JournalFilters()
        //Date
        val datesMap = LinkedHashMap<String, Boolean>()
        with(datesMap)
        {
            put(DATE_TODAY, false)
            put(DATE_SEVEN_DAY, false)
            put(DATE_CUSTOM, false)
        }
        journalFilters?.setFromDate(datesMap)
        //Inbound calls
        val inboundCallsMap = LinkedHashMap<String, Boolean>()
        with(inboundCallsMap)
        {
            put(CALL_INBOUND_MISSED, false)
            put(CALL_INBOUND_DROPPED, false)
            put(CALL_INBOUND_ACCEPTED, false)
        }
        journalFilters?.setInboundCalls(inboundCallsMap)
        //Outbound calls
        val outboundCallsMap = LinkedHashMap<String, Boolean>()
        with(outboundCallsMap)
        {
            put(CALL_OUTBOUND_UNANSWERED, false)
            put(CALL_OUTBOUND_CONNECTED, false)
        }
        journalFilters?.setOutboundCalls(outboundCallsMap)
        //Voicemail statuses
        setVMStatusesDefaultValues()
        //Status of requests
        val requestsMap = LinkedHashMap<String, Boolean>()
        with(requestsMap)
        {
            put(STATUS_OF_REQUEST_OPEN, false)
            put(STATUS_OF_REQUEST_RESOLVED, false)
        }
        journalFilters?.setRequestStatuses(requestsMap)
        //Business numbers
        val businessNumbers = user?.bNumbers
        // Keys go in formatted form, the same form loadBusinessNumbers adds. With no user numbers
        // the setter is not called and whatever map JournalFilters() starts with is kept.
        val businessNumbersMap = LinkedHashMap<String, Boolean>()
        if (!businessNumbers.isNullOrEmpty()) {
            for (phoneNumber in businessNumbers) {
                val number = Utils().formatPhoneNumber(phoneNumber)
                number?.let { businessNumbersMap.put(it, false) }
            }
            journalFilters?.setBusinessNumbers(businessNumbersMap)
        }
        //Agents
        if (!tempAgentsMap.isNullOrEmpty()) {
            // Names are kept but every state is reset to false.
            for (key in tempAgentsMap.keys) {
                tempAgentsMap[key] = false
            }
            journalFilters?.setAgents(tempAgentsMap)
        }
        //Groups
        if (!tempGroupMap.isNullOrEmpty()) {
            for (key in tempGroupMap.keys) {
                tempGroupMap[key] = false
            }
            journalFilters?.setGroups(tempGroupMap)
        }
        //Vmboxes
        if (!tempVMBoxesMap.isNullOrEmpty()) {
            for (key in tempVMBoxesMap.keys) {
                tempVMBoxesMap[key] = false
            }
            journalFilters?.setVMBoxes(tempVMBoxesMap)
        }
    }

    // The only path that also sorts business numbers besides the three team maps.
    fun sortFilters() {
        sortBusinessNumbers()
        sortAgents()
        sortGroups()
        sortVMBoxes()
    }

    // Called when the team request in updateTeam ends, whether it succeeded or failed.
    interface UpdateListener {
        fun onUpdate()
    }

    // Source of a TEAM entry as tagged by getFiltersCategoryList, which only produces VM_BOX,
    // GROUPS and AGENTS.
    enum class FilterCategory {
        NULL, VM_BOX, AGENTS, GROUPS
    }

    // Phone-number helpers that turn the user's numbers into the formatted keys of the
    // business-number map and strip those keys back for comparison and label lookup. A new
    // instance is created at each call site; it holds only three constant characters.
    inner class Utils {
        /**
         * Dial-string characters that stripPhoneNumber keeps alongside digits, *, # and +.
         */
        private val PAUSE: Char = ','
        private val WAIT: Char = ';'
        private val WILD = 'N'

        /**
         * c < ':' closes the ASCII digit range, because ':' is the character right after '9'.
         */
        private fun isNonSeparator(c: Char): Boolean {
            return c >= '0' && c < ':' || c == '*' || c == '#' || c == '+' || c == WILD || c == WAIT || c == PAUSE
        }

        /**
         * Strips the input, prefixes + when more than ten characters remain, then inserts spaces
         * and dashes by length. A null or empty stripped value returns the original argument.
         * Example: 12345678901 becomes +12345678901, twelve characters, formatted as +1
         * 234-567-8901.
         */
        fun formatPhoneNumber(phoneNumberExt: String?): String? {
            var phoneNumber = phoneNumberExt
            phoneNumber = stripPhoneNumber(phoneNumber)
            if (phoneNumber != null && phoneNumber.length > 10)
                if (phoneNumber[0] != '+') phoneNumber = "+$phoneNumber"

            if (phoneNumber != null && phoneNumber.isNotEmpty()) {
                // A stripped value can only fail this pattern through *, #, N or ;, which
                // stripping keeps but the pattern does not list; such input is returned exactly as
                // passed in.
                val pattern = Pattern.compile("[0-9+ ,()-]+")
                val matcher = pattern.matcher(phoneNumber)
                if (matcher.matches()) {
                    val strNum = stripPhoneNumber(phoneNumber)
                    if (strNum != null && (strNum.endsWith("-") || strNum.endsWith(")")))
                        return strNum
                    val hasIntl = phoneNumber.startsWith("+")
                    val firstDot: String
                    val secondDot: String
                    val dotRest: String
                    // Lengths include the leading + when there is one. Lengths without a case here
                    // (1, 2, over 14, or 3 without +) are returned as the stripped value.
                    when (phoneNumber.length) {
                        3 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 3)
                            phoneNumber = "$firstDot $secondDot"
                        }
                        4 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            dotRest = phoneNumber.substring(2, 4)
                            phoneNumber = "$firstDot $dotRest"
                        } else {
                            firstDot = phoneNumber.substring(0, 1)
                            dotRest = phoneNumber.substring(1, 4)
                            phoneNumber = "$firstDot $dotRest"
                        }
                        5 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            dotRest = phoneNumber.substring(2, 5)
                            phoneNumber = "$firstDot $dotRest"
                        } else {
                            firstDot = phoneNumber.substring(0, 1)
                            secondDot = phoneNumber.substring(1, 4)
                            val third = phoneNumber.substring(4, 5)
                            phoneNumber = "$firstDot $secondDot$third"
                        }
                        6 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 5)
                            val third = phoneNumber.substring(5, 6)
                            phoneNumber = "$firstDot $secondDot-$third"
                        } else {
                            firstDot = phoneNumber.substring(0, 2)
                            dotRest = phoneNumber.substring(2, 6)
                            phoneNumber = "$firstDot-$dotRest"
                        }
                        7 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 5)
                            dotRest = phoneNumber.substring(5, 7)
                            phoneNumber = "$firstDot $secondDot-$dotRest"
                        } else {
                            firstDot = phoneNumber.substring(0, 3)
                            dotRest = phoneNumber.substring(3, 7)
                            phoneNumber = "$firstDot-$dotRest"
                        }
                        8 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 5)
                            dotRest = phoneNumber.substring(5, 8)
                            phoneNumber = "$firstDot $secondDot-$dotRest"
                        } else {
                            firstDot = phoneNumber.substring(0, 3)
                            secondDot = phoneNumber.substring(3, 6)
                            dotRest = phoneNumber.substring(6, 8)
                            phoneNumber = "$firstDot$secondDot-$dotRest"
                        }
                        // Example: ten digits 1234567890 without + give 123456-7890, with no
                        // separator between the first two groups; a ten-character +123456789 gives
                        // +1 234-567-89.
                        9, 10 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 5)
                            dotRest = phoneNumber.substring(5, 8)
                            val rest8 = phoneNumber.substring(8)
                            phoneNumber = "$firstDot $secondDot-$dotRest-$rest8"
                        } else {
                            firstDot = phoneNumber.substring(0, 3)
                            secondDot = phoneNumber.substring(3, 6)
                            dotRest = phoneNumber.substring(6)
                            phoneNumber = "$firstDot$secondDot-$dotRest"
                        }
                        11 -> if (hasIntl) {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 5)
                            dotRest = phoneNumber.substring(5, 8)
                            val rest8 = phoneNumber.substring(8)
                            phoneNumber = "$firstDot $secondDot-$dotRest-$rest8"
                        } else {
                            firstDot = phoneNumber.substring(0, 1)
                            secondDot = phoneNumber.substring(1, 4)
                            dotRest = phoneNumber.substring(4, 7)
                            val rest7 = phoneNumber.substring(7)
                            phoneNumber = "$firstDot$secondDot$dotRest-$rest7"
                        }
                        // Twelve or more characters only occur with a leading +, since anything
                        // over ten gained one above; cases 13 and 14 widen the first group to
                        // three and four characters.
                        12 -> {
                            firstDot = phoneNumber.substring(0, 2)
                            secondDot = phoneNumber.substring(2, 5)
                            dotRest = phoneNumber.substring(5, 8)
                            val rest8 = phoneNumber.substring(8)
                            phoneNumber = "$firstDot $secondDot-$dotRest-$rest8"
                        }
                        13 -> {
                            firstDot = phoneNumber.substring(0, 3)
                            secondDot = phoneNumber.substring(3, 6)
                            dotRest = phoneNumber.substring(6, 9)
                            val rest9 = phoneNumber.substring(9)
                            phoneNumber = "$firstDot $secondDot-$dotRest-$rest9"
                        }
                        14 -> {
                            firstDot = phoneNumber.substring(0, 4)
                            secondDot = phoneNumber.substring(4, 7)
                            dotRest = phoneNumber.substring(7, 10)
                            val rest9 = phoneNumber.substring(10)
                            phoneNumber = "$firstDot $secondDot-$dotRest-$rest9"
                        }
                    }
                    return phoneNumber
                }
            }
            return phoneNumberExt
        }

        /**
         * Keeps digits and the characters isNonSeparator accepts and drops everything else, so
         * (123) 456-7890 becomes 1234567890. Each digit is appended as its numeric value, so a
         * non-ASCII decimal digit comes out as an ASCII one; null in gives null out.
         */
        fun stripPhoneNumber(phoneNumber: String?): String? {
            if (phoneNumber == null) {
                return null
            }
            val length = phoneNumber.length
            val ret = StringBuilder(length)
            for (i in 0 until length) {
                val c = phoneNumber[i]
                // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
                val digit = Character.digit(c, 10)
                if (digit != -1) {
                    ret.append(digit)
                } else if (isNonSeparator(c)) {
                    ret.append(c)
                }
            }
            return ret.toString()
        }
    }
}
