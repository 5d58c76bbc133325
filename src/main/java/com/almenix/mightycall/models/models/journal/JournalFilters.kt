/*
 * Holds a journal filter state made of thirteen insertion-ordered maps. Ten of them map a string
 * key to a Boolean flag. The three maps for agent, group and voicemail-box IDs map strings to
 * strings and sit beside the matching flag maps. Each private map is reached through an explicit
 * get/set pair: getters hand out the live map, and setters swap in the caller's map.
 */
package com.almenix.mightycall.models.models.journal

/**
 * Because this is a data class, equals, hashCode, toString and copy cover all thirteen maps. copy
 * is shallow, so a copy shares each map instance with its source. Each default argument builds a
 * fresh empty map per instance. The properties must stay private: public ones would make Kotlin
 * generate getFromDate-style accessors that clash with the explicit ones below.
 */
data class JournalFilters(
    private var fromDate: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var toDate: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var inboundCalls: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var outBoundCalls: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var voicemailStatuses: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var requestStatuses: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var businessNumbers: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var agents: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var agentsIDs: LinkedHashMap<String, String> = LinkedHashMap(),
    private var groups: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var groupsIDs: LinkedHashMap<String, String> = LinkedHashMap(),
    private var vmboxes: LinkedHashMap<String, Boolean> = LinkedHashMap(),
    private var vmboxesIDs: LinkedHashMap<String, String> = LinkedHashMap()
) {
    /**
     * Returns the same map object the filter holds, so putting or removing entries on the result
     * changes this filter and any copy sharing the map.
     */
    fun getFromDate(): LinkedHashMap<String, Boolean> = fromDate

    /**
     * Stores the caller's map itself rather than a copy, so later edits the caller makes to that
     * map show up in this filter.
     */
    fun setFromDate(date: LinkedHashMap<String, Boolean>) {
        fromDate = date
    }

    fun getToDate(): LinkedHashMap<String, Boolean> = toDate

    fun setToDate(date: LinkedHashMap<String, Boolean>) {
        toDate = date
    }

    fun getInboundCalls(): LinkedHashMap<String, Boolean> = inboundCalls

    fun setInboundCalls(calls: LinkedHashMap<String, Boolean>) {
        inboundCalls = calls
    }

    fun getOutboundCalls(): LinkedHashMap<String, Boolean> = outBoundCalls

    fun setOutboundCalls(calls: LinkedHashMap<String, Boolean>) {
        outBoundCalls = calls
    }

    fun getVoicemailStatuses(): LinkedHashMap<String, Boolean> = voicemailStatuses

    fun setVoicemailStatuses(statuses: LinkedHashMap<String, Boolean>) {
        voicemailStatuses = statuses
    }

    fun getRequestStatuses(): LinkedHashMap<String, Boolean> = requestStatuses

    fun setRequestStatuses(statuses: LinkedHashMap<String, Boolean>) {
        requestStatuses = statuses
    }

    fun getBusinessNumbers(): LinkedHashMap<String, Boolean> = businessNumbers

    fun setBusinessNumbers(numbers: LinkedHashMap<String, Boolean>) {
        businessNumbers = numbers
    }

    fun getAgents(): LinkedHashMap<String, Boolean> = agents

    fun setAgents(agents: LinkedHashMap<String, Boolean>) {
        this.agents = agents
    }

    /**
     * Nothing in this class keeps the ID maps in step with agents, groups or vmboxes; setting one
     * map leaves its partner unchanged.
     */
    fun getAgentsIDs(): LinkedHashMap<String, String> = agentsIDs

    fun setAgentsIDs(ids: LinkedHashMap<String, String>) {
        agentsIDs = ids
    }

    fun getGroups(): LinkedHashMap<String, Boolean> = groups

    fun setGroups(groups: LinkedHashMap<String, Boolean>) {
        this.groups = groups
    }

    fun getGroupsIDs(): LinkedHashMap<String, String> = groupsIDs

    fun setGroupsIDs(ids: LinkedHashMap<String, String>) {
        groupsIDs = ids
    }

    fun getVMBoxes(): LinkedHashMap<String, Boolean> = vmboxes

    fun setVMBoxes(vmboxes: LinkedHashMap<String, Boolean>) {
        this.vmboxes = vmboxes
    }

    fun getVMBoxesIDs(): LinkedHashMap<String, String> = vmboxesIDs

    fun setVMBoxesIDs(ids: LinkedHashMap<String, String>) {
        vmboxesIDs = ids
    }
}
