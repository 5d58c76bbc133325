/*
 * Shows a scrollable screen with three permission switches, for notifications, calls/microphone
 * and contacts. Each switch is fed by a LiveData from PermissionViewModel, observed as Compose
 * state. The activity calls checkPermissions when it is created and again on every resume, and it
 * passes runtime permission results to processPermissionsResult. The system back action and the
 * top bar's click both close the activity through onBackPressed, with a custom transition.
 */
package com.almenix.mightycall.ui.settings

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.permissions.PermissionSwitchCalls
import com.almenix.mightycall.ui.permissions.PermissionSwitchContacts
import com.almenix.mightycall.ui.permissions.PermissionSwitchNotifications
import com.almenix.mightycall.ui.permissions.PermissionViewModel
import com.almenix.mightycall.ui.theme.MainTheme
import androidx.appcompat.app.AppCompatActivity

class PermissionsActivity : AppCompatActivity() {

    /**
     * viewModels() scopes the model to this activity, so the same instance outlives configuration
     * changes and recreation of the Compose content.
     */
    private val permissionModel: PermissionViewModel by viewModels()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        // This runs right after finish() so the slide-in and cross-fade animations apply to this
        // closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.cross_fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The day/night mode is applied before setContent, so the theme is settled before the
        // first composition.
        delegate.applyDayNight()

        // Checking here, before composition, gives the LiveData values a chance to be set before
        // observeAsState reads them.
        permissionModel.checkPermissions()

        setContent {
            MainTheme {
                androidx.compose.material.Surface(
                    modifier = Modifier.fillMaxSize(), color = androidx.compose.material.MaterialTheme.colors.background
                ) {
                    Scaffold(
                        topBar = {
                            TopBar(
                                title = stringResource(id = R.string.go_to_call_on_mobile_or_web),
                                onClick = {
                                    onBackPressed()
                                }
                            )
                        }) {
                        // The scroll position is remembered across recompositions rather than
                        // reset on each state change.
                        val scrollState = rememberScrollState()
                        // padding(it) keeps the content clear of the Scaffold's top bar. The later
                        // 16.dp padding sits inside the scroll modifier, so it scrolls with the
                        // switches.
                        Column(
                            modifier = Modifier
                                .padding(it)
                                .verticalScroll(scrollState)
                                .fillMaxSize()
                                .padding(16.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // observeAsState starts from the LiveData's current value, which is
                            // null until one is set, so each switch receives a nullable
                            // permission.
                            val valPermissionCallsMicrophone =
                                permissionModel.permissionCallsMicrophone.observeAsState()

                            val valPermissionContacts =
                                permissionModel.permissionContacts.observeAsState()

                            val valPermissionNotification =
                                permissionModel.permissionNotifications.observeAsState()

                            PermissionSwitchNotifications(permission = valPermissionNotification.value,
                                activity = this@PermissionsActivity)

                            PermissionSwitchCalls(permission = valPermissionCallsMicrophone.value,
                                activity = this@PermissionsActivity)

                            PermissionSwitchContacts(permission = valPermissionContacts.value,
                                activity = this@PermissionsActivity)
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and grant results are forwarded, so the model tells requests apart
        // by request code.
        permissionModel.processPermissionsResult(this, requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so the check runs twice on first launch. It then runs
        // again whenever the user returns, for example after changing permissions in system
        // settings.
        permissionModel.checkPermissions()
    }
}
