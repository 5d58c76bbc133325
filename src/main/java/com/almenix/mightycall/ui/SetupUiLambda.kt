/*
 * Draws the bottom menu inside a Compose surface and turns its events into actions. Menu opens the
 * bottom sheet from the activity binding. Journal and contacts switch fragments through the router
 * and log a menu analytics event.
 */
package com.almenix.mightycall.ui

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.compose.components.bottommenu.BottomMenu
import com.almenix.mightycall.ui.compose.components.bottommenu.BottomMenuEvent

internal class SetupUiLambda(private val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        Surface {
            BottomMenu(activity.viewModel) {
                when (it) {
                    BottomMenuEvent.MENU -> {
                        // When bind or bottomSheetComp is null, the tap does nothing.
                        activity.bind?.bottomSheetComp?.show()
                    }
                    BottomMenuEvent.JOURNAL -> {
                        // Only journal also runs onboarding, after the fragment switch and the
                        // analytics call.
                        Router.setFragment(Router.MCFragments.JOURNAL, true)
                        activity.menuAnalytics("journal")
                        activity.processJournalOnboarding()
                    }
                    BottomMenuEvent.CONTACTS -> {
                        Router.setFragment(Router.MCFragments.CONTACTS, true)
                        activity.menuAnalytics("contacts")
                    }
                    else -> { }
                }
            }
        }
    }
}
