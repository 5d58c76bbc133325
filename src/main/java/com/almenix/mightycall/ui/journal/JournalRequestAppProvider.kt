/*
 * Supplier that returns MightyCallApplication.getInstance() each time it is invoked.
 */
package com.almenix.mightycall.ui.journal

import com.almenix.mightycall.MightyCallApplication

private object JournalRequestAppProvider : (() -> MightyCallApplication) {
	override fun invoke(): MightyCallApplication = MightyCallApplication.getInstance()

}
