/*
 * Renders the contacts permission row, inserting PolicyManager.appName into its format string. Its
 * trailing action asks PermissionsManager to request CONTACTS under CONTACTS_REQUEST. No mandatory
 * argument is given, so PermissionSwitch's default for that parameter applies.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.PermissionsManager
import androidx.appcompat.app.AppCompatActivity

@Composable
fun PermissionSwitchContacts(permission: Boolean?,
                             activity: AppCompatActivity) {
    PermissionSwitch(
        title = stringResource(id = R.string.PermissionsRow_contacts_title),
        description = String.format(stringResource(id = R.string.ContactPermissonExplanation), PolicyManager.appName),
        permission = permission
    ) {
        // This request uses its own request code, separate from CALLS_REQUEST used by the calls
        // row.
        PermissionsManager.requestPermission(
            activity = activity,
            permission = PermissionsManager.Permissions.CONTACTS,
            requestCode = PermissionsManager.Request.CONTACTS_REQUEST
        )
    }
}
