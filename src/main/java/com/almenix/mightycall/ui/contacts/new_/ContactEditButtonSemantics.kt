package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

// Test tags
internal val ContactEditButtonSemantics: SemanticsPropertyReceiver.() -> Unit = { testTag = "contact_edit_button" }
