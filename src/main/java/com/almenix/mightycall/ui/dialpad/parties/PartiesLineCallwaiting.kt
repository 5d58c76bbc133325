/*
 * Pairs a call-waiting SIPLine with a mutable sortOrder as a PartiesLine entry.
 */
package com.almenix.mightycall.ui.dialpad.parties

import com.almenix.mightycall.sip.SIPLine

class PartiesLineCallwaiting(override var sortOrder: Int, var line: SIPLine) : PartiesLine {
    override fun toString(): String = "PartiesLineCallwaiting(sortOrder=$sortOrder, line=$line)"
}
