/*
 * Renders the phone-call permission row marked as mandatory, inserting PolicyManager.appName into
 * the description's format string. Its trailing action asks PermissionsManager to request the
 * CALLS permission under the CALLS_REQUEST code.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.PermissionsManager
import androidx.appcompat.app.AppCompatActivity

@Composable
fun PermissionSwitchCalls(permission: Boolean?,
                          activity: AppCompatActivity) {
    // A null permission is passed through as is, leaving PermissionSwitch to decide how an unknown
    // state looks.
    PermissionSwitch(
        title = stringResource(id = R.string.PermissionsRow_phonecalls_title),
        description = String.format(stringResource(id = R.string.PermissionsRow_phonecalls_description), PolicyManager.appName),
        permission = permission,
        mandatory = true
    ) {
        PermissionsManager.requestPermission(
            activity = activity,
            permission = PermissionsManager.Permissions.CALLS,
            requestCode = PermissionsManager.Request.CALLS_REQUEST
        )
    }
}
