/*
 * Wraps PermissionSwitch for the notifications permission group. It marks the row mandatory and
 * inserts PolicyManager.appName into the description. Toggling asks PermissionsManager to request
 * the NOTIFICATIONS group with the NOTIFICATIONS_REQUEST code, the same code that
 * PermissionViewModel.processPermissionsResult compares results against.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.PermissionsManager

@Composable
fun PermissionSwitchNotifications(
    permission: Boolean?,
    activity: androidx.appcompat.app.AppCompatActivity
) {
    // When the NOTIFICATIONS group lists no permissions, nothing at all is composed, not even a
    // granted row.
    if (PermissionsManager.Permissions.NOTIFICATIONS.list.isNotEmpty()) {
        PermissionSwitch(
            title = stringResource(R.string.permission_display_over_other_apps_title),
            description = String.format(
                stringResource(id = R.string.permission_display_over_other_apps_description),
                PolicyManager.appName
            ),
            permission = permission,
            mandatory = true,
            onToggle = {
                PermissionsManager.requestPermission(
                    activity,
                    PermissionsManager.Permissions.NOTIFICATIONS,
                    PermissionsManager.Request.NOTIFICATIONS_REQUEST
                )
            }
        )
    }
}
