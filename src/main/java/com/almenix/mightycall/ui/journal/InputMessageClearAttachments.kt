/*
 * Asks before clearing message attachments. When either the image count or the file count is above
 * zero, it opens the clear-attachments dialog, and InputMessageClearAttachmentsResult handles the
 * answer for the same activity.
 */
package com.almenix.mightycall.ui.journal

import android.content.Context
import androidx.compose.runtime.State
import com.almenix.mightycall.ui.dialogues.DialogHelper

internal class InputMessageClearAttachments(
	private val context: Context,
	private val imagesCount: State<Int>,
	private val filesCount: State<Int>,
	private val activity: JournalRequestActivity) : () -> Unit {
    override fun invoke() {
        // With both counts at zero, no dialog opens.
        if (imagesCount.value > 0 || filesCount.value > 0) {
            DialogHelper.openClearAttachmentsDialog(context, InputMessageClearAttachmentsResult(activity))
        }
    }
}
