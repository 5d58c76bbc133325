/*
 * Root composable: a Surface whose semantics come from SetupUiSemantics, without merging
 * descendants, and whose content is the message input UI.
 */
package com.almenix.mightycall.ui.journal

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

@Composable
private fun SetupUiContent(activity: JournalRequestActivity) {
	Surface(modifier = Modifier.semantics(mergeDescendants = false, properties = SetupUiSemantics),
        content = { SetupUiInner(activity) })
}
