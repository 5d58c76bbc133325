/*
 * Clears the view model's permission-dialog flag when invoked.
 */
package com.almenix.mightycall.ui

internal class SetupLiveDataPermissionDialog(private val activity: MainActivity) : Function0<Unit> {
    override fun invoke() {
        activity.viewModel.setPermissionDialog(false)
    }
}
