package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

/**
 * Test tag for the MMS input field.
 */
object InputTestTag : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Compose UI tests find this field by the exact string, so renaming it breaks any lookup by
     * tag.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTag = "mms_input"
    }
}
