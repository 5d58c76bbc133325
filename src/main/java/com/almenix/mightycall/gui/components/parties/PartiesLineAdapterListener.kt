/*
 * Tells PartiesComponent that a row of its participant list was tapped.
 */
package com.almenix.mightycall.gui.components.parties

interface PartiesLineAdapterListener {
    fun onLineViewClicked()
}
