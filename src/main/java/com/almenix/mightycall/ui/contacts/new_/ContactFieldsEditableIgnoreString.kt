/*
 * A (String) -> Unit callback that discards its argument.
 */
package com.almenix.mightycall.ui.contacts.new_

internal object ContactFieldsEditableIgnoreString:(String)->Unit {
    override fun invoke(it: String) {

    }
}
