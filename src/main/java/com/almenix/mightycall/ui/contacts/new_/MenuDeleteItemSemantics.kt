package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

// Test tags
internal val MenuDeleteItemSemantics: SemanticsPropertyReceiver.() -> Unit = { testTag = "menu_delete_item" }
