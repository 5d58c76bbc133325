/*
 * Builds the permissions screen: a scrolling column with the lock animation, title, explanation
 * and permission switches, plus a privacy link and a button pinned over the bottom of the same
 * Box. The view model's screen state chooses the switches. MANDATORY shows notifications and
 * calls/microphone. The button moves the view model to OPTIONAL, which shows contacts, and a
 * second press calls onNext. The button is enabled only while the calls/microphone and
 * notifications LiveData values are both true.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray04
import androidx.appcompat.app.AppCompatActivity

/**
 * activity is passed down so each switch can start its own permission request. onNext leaves the
 * page after the optional step.
 */
@Composable
fun PermissionPage(activity: AppCompatActivity,
                   viewModel: PermissionViewModel,
                   onNext: ()->Unit) {

    val scroll = rememberScrollState(0)

    // observeAsState yields null until each LiveData emits, so the switches receive Boolean? and
    // must handle an unknown state.
    val callsMicroPermission = viewModel.permissionCallsMicrophone.observeAsState()
    val contactsPermission = viewModel.permissionContacts.observeAsState()
    val notificationsPermission = viewModel.permissionNotifications.observeAsState()
    val permissionScreen = viewModel.permissionScreen.observeAsState()
    // A null screen state falls back to MANDATORY, so the first composition shows the mandatory
    // switches.
    val permissionScreenValue = permissionScreen.value ?: PermissionScreen.MANDATORY

    // Captured here because composition locals cannot be read inside the onClick lambda of the
    // privacy link.
    val cx = LocalContext.current

    Box(modifier = Modifier
        .fillMaxSize(),
        contentAlignment = Alignment.TopStart) {

        Column(
            modifier = Modifier
                .padding(start = 16.dp, end =16.dp, top = 16.dp)
                .verticalScroll(scroll)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LottieLock()
                Text(
                    text = stringResource(id = R.string.PermissionsView_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h4,
                )
                Text(
                    text = stringResource(id = R.string.PermissionsExplanationLine1),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 16.dp),
                    color = mightyGray04,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body1
                )
                // The view model's screen state swaps these rows, and the change recomposes the
                // page.
                if (permissionScreenValue == PermissionScreen.MANDATORY) {
                    PermissionSwitchNotifications(
                        permission = notificationsPermission.value,
                        activity = activity
                    )
                    PermissionSwitchCalls(
                        permission = callsMicroPermission.value,
                        activity = activity
                    )
                } else {
                    PermissionSwitchContacts(
                        permission = contactsPermission.value,
                        activity = activity
                    )
                }
                // The two spacers add 112 dp after the last switch. That lets the scrolled content
                // clear the link and button that overlay the bottom of the column.
                Spacer(modifier = androidx.compose.ui.Modifier.height(32.dp))
                Spacer(modifier = androidx.compose.ui.Modifier.height(80.dp))
            }
        }
        // The whole caption is one clickable span, so a click anywhere on it opens the privacy
        // policy.
        val privacyText = AnnotatedString(stringResource(id = R.string.PermissionsExplanationVideo))
        val privacyStyle = MaterialTheme.typography.caption.copy(color = MaterialTheme.colors.primary)
        ClickableText(
            text = privacyText,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 84.dp),
            style = privacyStyle,
            onClick = { Router.openPrivacyPolicy(cx) }
        )
        // Comparing with true treats null as false. For example, calls true and notifications null
        // gives a disabled button. Contacts is not checked, so on the OPTIONAL screen the button
        // stays enabled even while contacts is denied.
        val cta = (callsMicroPermission.value == true) && (notificationsPermission.value == true)
        Button(
            onClick = {
                // The mandatory permissions come first, then the optional ones before leaving the page
                if(permissionScreenValue == PermissionScreen.MANDATORY) {
                    // Changing the view model state recomposes this page with the contacts switch,
                    // and onNext is not called on this press.
                    viewModel.setPermissionScreen(PermissionScreen.OPTIONAL)
                } else {
                    onNext()
                }
                      },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            enabled = cta
        ) {
            Text(
                text = stringResource(id = R.string.GOT_IT),
                color = mightyGray01,
                style = MaterialTheme.typography.body1
            )
        }
    }
}
