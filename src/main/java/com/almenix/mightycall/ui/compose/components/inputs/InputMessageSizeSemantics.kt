/*
 * Sets the semantics test tag "message_size" on the receiver, so UI tests can locate that node.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

internal object InputMessageSizeSemantics : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.testTag = "message_size"
    }
}
