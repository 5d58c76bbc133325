/*
 * Renders the message send button and decides two flags for it: whether it is enabled and whether
 * the sender number is not one of the signed-in user's registered BNs. Both flags go to the button
 * and to its click action. The action also receives the context, the send callback and the current
 * text.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.models.types.isRegisteredBN
import com.almenix.mightycall.ui.compose.components.buttons.MessageSendButton

internal class InputMessageSendButtonContent(
    private val enabled: Boolean,
    private val textFrom: String,
    private val sizeErrorDelegate: MutableState<Boolean>,
    private val ctx: Context,
    private val onSend: (String) -> Unit,
    private val text: String
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // A pending size error disables the button even when the caller passes enabled as true.
        val isEnabled = enabled && !sizeErrorDelegate.value

        // True only when a user is signed in and textFrom is not one of their registered BNs
        val user = MightyCallApplication.getInstance()?.user
        val isNotRegisteredBN = user != null && !user.isRegisteredBN(textFrom)

        MessageSendButton(
            isEnabled,
            isNotRegisteredBN,
            InputMessageSendButtonAction(
                isNotRegisteredBN,
                ctx,
                isEnabled,
                onSend,
                text
            )
        )
    }
}
