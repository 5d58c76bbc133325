/*
 * Supplies a single shared semantics block, usable wherever a SemanticsPropertyReceiver lambda is
 * expected, that gives the image attachment button its test tag.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

/**
 * Test tag for the image attachment button.
 */
object ButtonImageTestTag : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTag = "mms_button_image"
    }
}
