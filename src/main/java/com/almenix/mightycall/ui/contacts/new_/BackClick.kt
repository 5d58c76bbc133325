/*
 * Click handler that forwards a back tap to the activity's onBackPressed.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class BackClick(private val activity:ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
