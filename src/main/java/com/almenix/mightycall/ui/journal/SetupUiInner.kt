/*
 * Renders the activity's message input by calling its InputMessageUI composable.
 */
package com.almenix.mightycall.ui.journal

import androidx.compose.runtime.Composable

@Composable
internal fun SetupUiInner(activity: JournalRequestActivity) {
	activity.InputMessageUI()
}
