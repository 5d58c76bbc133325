/*
 * Supplies the owner activity's default ViewModel factory, read again from the activity on each
 * call.
 */
package com.almenix.mightycall.ui.journal

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class JournalRequestViewModelFactory(
	private val owner: ComponentActivity) : (() -> ViewModelProvider.Factory) {
	override fun invoke(): ViewModelProvider.Factory = owner.defaultViewModelProviderFactory

}
