/*
 * Moves focus to the given requester, then tells the view model to clear focus on the last phone
 * row.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.ui.focus.FocusRequester

internal class ContactFieldsEditableClearFocusClick(private val requester:FocusRequester,private val activity:ContactViewActivity):()->Unit {
    override fun invoke() {
        requester.requestFocus()
        activity.viewModel.clearFocusLastPhone()
    }
}
