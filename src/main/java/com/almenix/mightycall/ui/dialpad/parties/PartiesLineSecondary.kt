/*
 * Pairs a Participant and its ConsultState with a mutable sortOrder as a PartiesLine entry, and
 * toString prints all three fields.
 */
package com.almenix.mightycall.ui.dialpad.parties

import com.almenix.mightycall.managers.state.ConsultState

class PartiesLineSecondary(override var sortOrder: Int, var line: Participant, var consultState: ConsultState) :
    PartiesLine {
    override fun toString(): String =
        "PartiesLineSecondary(sortOrder=$sortOrder, line=$line, consultState=$consultState)"
}
