/*
 * Logs the History event through mixpanelRecord, then switches the view model to the HISTORY page.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class ContactButtonBarHistoryClick(private val activity: ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.mixpanelRecord("History")
        activity.viewModel.setPage(ContactViewPage.HISTORY)
    }
}
