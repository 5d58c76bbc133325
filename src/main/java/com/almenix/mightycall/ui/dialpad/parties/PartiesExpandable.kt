/*
 * Holds the expanded state, a count and the click callback for toggling expand or collapse.
 */
package com.almenix.mightycall.ui.dialpad.parties

class PartiesExpandable(val expanded: Boolean, val count: Int, val onClickExpandCollapse: () -> Unit)
