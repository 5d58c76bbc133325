/*
 * Callbacks NumberEntryComp fires on taps and text changes; fManager hosts its country picker
 * dialog.
 */
package com.almenix.mightycall.gui.components.numberentry

import androidx.fragment.app.FragmentManager

interface OnNumberEntryListener {
    fun onViewClicked(view: NumberEntryComp.NumberEntryViews)
    fun onViewLongClicked(view: NumberEntryComp.NumberEntryViews)
    fun onNumberChanged(number: String)
    val fManager: FragmentManager
}
