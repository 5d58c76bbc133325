/*
 * Edit handler that switches the view model to the edit-contact page.
 */
package com.almenix.mightycall.ui.contacts.new_

internal fun editContactClick(activity: ContactViewActivity): () -> Unit = {
    activity.viewModel.setPage(ContactViewPage.EDIT_CONTACT)
}
