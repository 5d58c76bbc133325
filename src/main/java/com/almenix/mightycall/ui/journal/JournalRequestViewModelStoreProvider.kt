/*
 * Supplies the owner activity's ViewModelStore, so ViewModels kept there are held by that
 * activity.
 */
package com.almenix.mightycall.ui.journal

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class JournalRequestViewModelStoreProvider(
	private val owner: ComponentActivity) : (() -> ViewModelStore) {
	override fun invoke(): ViewModelStore = owner.viewModelStore

}
