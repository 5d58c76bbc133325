/*
 * Shows the send button only while there is something to send: non-blank text or at least one
 * attached file or image. When that holds, the button content is built from the same enabled flag,
 * sender, size-error state, context, send callback and text. It is then rendered inside the
 * animated visibility scope.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import v.q_2

internal class InputMessageAnimatedContent(
    private val columnScope: ColumnScope,
    private val text: String,
    private val filesCount: Int,
    private val imagesCount: Int,
    private val enabled: Boolean,
    private val textFrom: String,
    private val sizeErrorDelegate: MutableState<Boolean>,
    private val ctx: Context,
    private val onSend: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // Whitespace-only text hides the button unless attachments exist; for example, text " "
        // with 0 files and 2 images gives 2 > 0, so it shows.
        columnScope.AnimatedVisibility(
            visible = text.isNotBlank() || (filesCount + imagesCount) > 0,
            enter = q_2.b(),
            exit = q_2.c(),
            content = {
                InputMessageSendButtonContent(
                    enabled,
                    textFrom,
                    sizeErrorDelegate,
                    ctx,
                    onSend,
                    text
                )(this)
            }
        )
    }
}
