/*
 * Semantics block that sets the test tag "input_message" so UI tests can find the input.
 */
package com.almenix.mightycall.ui.journal

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

private object InputMessageTestTag : (SemanticsPropertyReceiver) -> Unit {
	override fun invoke(semantics: SemanticsPropertyReceiver) {
		semantics.testTag = "input_message"
	}

}
