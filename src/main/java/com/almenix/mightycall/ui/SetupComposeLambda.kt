/*
 * Draws a transparent Compose surface that shows the TCR bottom sheet while the view model's
 * showTcrBottomSheet flag is true. The hosting ComposeView is made visible when the sheet appears
 * and hidden on dismiss. Sheet results are handled in the given coroutine scope. Dismiss clears
 * the flag, and learn more opens the activity's learn-more URL in a viewer app.
 */
package com.almenix.mightycall.ui

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView

import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.ui.compose.components.TcrBottomSheet
import com.almenix.mightycall.ui.compose.components.TcrResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetupComposeLambda(
    private val activity: MainActivity,
    private val composeView: ComposeView,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke() {
        Surface(color = Color.Transparent) {
            // collectAsState recomposes this block whenever the flag changes. While it is false,
            // nothing inside the surface is drawn.
            if (activity.viewModel.showTcrBottomSheet.collectAsState().value) {
                // The check means an already visible view is not assigned again on each
                // recomposition.
                if (composeView.visibility != View.VISIBLE) {
                    composeView.visibility = View.VISIBLE
                }
                TcrBottomSheet(activity.tcrUrlLocal, activity.tcrUrlTollFree) {
                    scope.launch {
                        when (it) {
                            TcrResult.DISMISS -> {
                                // The flag is cleared before the view is hidden, so the sheet
                                // leaves composition and then GONE removes the view from layout.
                                activity.viewModel.setShowTcrBottomSheet(false)
                                composeView.visibility = View.GONE
                            }
                            TcrResult.LEARN_MORE -> {
                                // startActivity throws when no app can handle the ACTION_VIEW
                                // intent. The exception is caught and reported through the
                                // notification helper instead of escaping the coroutine.
                                try {
                                    activity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(activity.tcrUrlLearnMore)
                                        )
                                    )
                                }
                                catch (e: Exception) {
                                    NotificationInternalHelper.showBrowserError(activity, activity.TAG, e.message)
                                }
                            }
                            else -> { }
                        }
                    }
                }
            }
        }
    }
}
