/*
 * Shows the Compose permission page inside a given ComposeView of a view-based activity. setupUI
 * ties the view to the activity's lifecycle, disposes the composition when that lifecycle is
 * destroyed, then sets themed, full-size content that passes the activity, the view model and
 * onNext to PermissionPage.
 */
package com.almenix.mightycall.ui.components

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.almenix.mightycall.ui.permissions.PermissionPage
import com.almenix.mightycall.ui.permissions.PermissionViewModel
import com.almenix.mightycall.ui.theme.MainTheme

class PermissionsComp {

    fun setupUI(activity: AppCompatActivity, compPermissions: ComposeView, viewModel: PermissionViewModel, onNext: () -> Unit) {
        // The activity becomes the lifecycle owner of the view tree, which the disposal strategy
        // below relies on to know when to dispose the composition.
        compPermissions.setViewTreeLifecycleOwner(activity)
        compPermissions.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        compPermissions.setContent {
            MainTheme {
                Surface(
                    modifier = Modifier.fillMaxSize()
                ) {
                    PermissionPage(activity, viewModel, { onNext() })
                }
            }
        }
    }
}
