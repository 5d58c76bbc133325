/*
 * Handles the clear-attachments dialog answer: only a positive state clears the activity's
 * mmsModel attachments, and every other state does nothing.
 */
package com.almenix.mightycall.ui.journal

import com.almenix.mightycall.ui.dialogues.DialogHelper.DialogState

internal class InputMessageClearAttachmentsResult(
	private val activity: JournalRequestActivity) : (DialogState) -> Unit {
	override fun invoke(state: DialogState) {
        when (state) {
            DialogState.POSITIVE -> {
                activity.mmsModel.clearAttachments()
            }
            else -> {}
        }
	}

}
