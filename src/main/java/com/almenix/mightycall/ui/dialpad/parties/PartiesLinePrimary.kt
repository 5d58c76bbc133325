/*
 * Pairs a primary SIPLine with a mutable sortOrder as a PartiesLine entry.
 */
package com.almenix.mightycall.ui.dialpad.parties

import com.almenix.mightycall.sip.SIPLine

class PartiesLinePrimary(override var sortOrder: Int, var line: SIPLine) : PartiesLine {
    override fun toString(): String = "PartiesLinePrimary(sortOrder=$sortOrder, line=$line)"
}
