/*
 * Pairs a SIPConsult with a mutable sortOrder as a PartiesLine entry.
 */
package com.almenix.mightycall.ui.dialpad.parties

import com.almenix.mightycall.sip.SIPConsult

class PartiesLineConsult(override var sortOrder: Int, var line: SIPConsult) : PartiesLine {
    override fun toString(): String = "PartiesLineConsult(sortOrder=$sortOrder, line=$line)"
}
