/*
 * Supplier that builds a new MessageThreadHelper on every call, with no instance cached or shared.
 */
package com.almenix.mightycall.ui.journal

import com.almenix.mightycall.ui.components.journal.messageThread.MessageThreadHelper

private object JournalRequestMessageHelperProvider : (() -> MessageThreadHelper) {
	override fun invoke(): MessageThreadHelper = MessageThreadHelper()

}
