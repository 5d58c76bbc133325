/*
 * Semantics block that tags the collapsed attach button so UI tests can find it.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

val InputMessageSemantics = fun SemanticsPropertyReceiver.() {
    testTag = "mms_button_attach"
}
