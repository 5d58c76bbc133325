/*
 * Supplies ViewModel creation extras: it uses the given producer when there is one, otherwise the
 * owner activity's default creation extras.
 */
package com.almenix.mightycall.ui.journal

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class JournalRequestCreationExtrasProvider(
	private val extrasProducer: (() -> CreationExtras)?,
	private val owner: ComponentActivity) : (() -> CreationExtras) {
	override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: owner.defaultViewModelCreationExtras

}
