/*
 * Calls loadContact on the view model, then switches the page to VIEW_CONTACT.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class EditContactLoadClick(private val activity:ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.viewModel.loadContact()
        activity.viewModel.setPage(ContactViewPage.VIEW_CONTACT)
    }
}
