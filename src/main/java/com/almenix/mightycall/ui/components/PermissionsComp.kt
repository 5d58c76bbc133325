package com.almenix.mightycall.ui.components

import O.Surface
import androidx.compose.foundation.layout.f_2
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.f0_2
import com.almenix.mightycall.ui.permissions.PermissionPage
import com.almenix.mightycall.ui.permissions.PermissionViewModel
import com.almenix.mightycall.ui.theme.MainTheme
import h.c_2
import J0.D1_2

/**
 * Holds no state, so one instance can set up any number of views.
 */
class PermissionsComp {

    /**
     * Each call replaces the whole composed content of compPermissions.
     */
    fun setupUI(activity: c_2, compPermissions: ComposeView, viewModel: PermissionViewModel, onNext: () -> Unit) {
        f0_2.b(compPermissions, activity)
        compPermissions.setViewCompositionStrategy(
            D1_2.a_2.a
        )
        compPermissions.setContent {
            MainTheme {
                Surface(
                    modifier = f_2.c
                ) {
                    // onNext is wrapped so PermissionPage receives a fresh lambda.
                    PermissionPage(activity, viewModel, { onNext() })
                }
            }
        }
    }
}
