/*
 * Draws the history top bar with the text currently held in the name box, read at each
 * composition, and sends back taps to the activity.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.Composable
import com.almenix.mightycall.ui.compose.components.appbars.TopBarExtended
import kotlin.jvm.internal.Ref

internal class HistoryTopBar(private val name:Ref.ObjectRef<String>,private val activity:ContactViewActivity) {
    @Composable
    operator fun invoke() {
        TopBarExtended(name.element, onBackClick = BackClick(activity))
    }
}
