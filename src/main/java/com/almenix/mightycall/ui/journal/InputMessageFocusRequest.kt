/*
 * Moves focus to the given requester first, then calls setFocusOnText(false) on the activity's
 * mmsModel.
 */
package com.almenix.mightycall.ui.journal

import androidx.compose.ui.focus.FocusRequester

internal class InputMessageFocusRequest(
	private val requester: FocusRequester,
	private val activity: JournalRequestActivity) : () -> Unit {
	override fun invoke() {
		requester.requestFocus()
		activity.mmsModel.setFocusOnText(false)
	}

}
