package com.almenix.mightycall.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.network.repositories.ProfileRepository
import com.almenix.mightycall.ui.compose.components.inputs.InputPhoneOutlined
import com.almenix.mightycall.ui.compose.components.inputs.InputTextOutlined
import com.almenix.mightycall.ui.compose.components.progressbars.SimpleProgress
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.ToolbarBackButton
import com.almenix.mightycall.ui.theme.TypographyMain
import com.almenix.mightycall.util.ext.isInternationalNumber

/**
 * Preview of the profile settings screen.
 */
@Preview
@Composable
fun PreviewProfileSettings() {
    MainTheme {
        // With a null model only the toolbar renders, and its buttons do nothing.
        ProfileSettingsScaffold(null)
    }
}

/**
 *  Profile fields: first and last name, e-mail and phone.
 */
@Composable
private fun ProfileSettingsBody(model: ProfileViewModel?) {
    // A null model, as the preview passes, renders an empty body while the toolbar is still drawn
    // by the scaffold.
    if (model == null)
        return
    // Each property is read from the model at composition. rememberUpdatedState keeps the latest
    // value on every recomposition.
    val firstName by rememberUpdatedState(model.firstName)
    val lastName by rememberUpdatedState(model.lastName)
    val email by rememberUpdatedState(model.email)
    val phone by rememberUpdatedState(model.phone)
    val progress by model.progress.observeAsState()
    // The editable flag governs name and e-mail only. The phone field below is always enabled.
    val fieldIsEnabled = ConfigurationManager.isProfileEditable()
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp, 0.dp, 16.dp, 0.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ){
        // observeAsState yields null until the LiveData emits, so the spinner shows only for an
        // explicit true.
        if (progress == true)
            SimpleProgress()
        Text(
            text = stringResource(R.string.personal_info),
            modifier = Modifier
                .padding(top = 16.dp)
                .semantics { testTag = "personal_info_title" },
            style = MaterialTheme.typography.subtitle2
        )
        // Every keystroke marks the profile as changed and records the field name. Saving is a
        // separate toolbar action, so edits stay in the model until then.
        InputTextOutlined(
            label = stringResource(id = R.string.first_name_hint),
            value = firstName,
            enabled = fieldIsEnabled,
            onValueChange = {
                model.firstName = it
                model.profileChanged = true
                model.mixpanelRecord("FirstName")
            }
        )
        InputTextOutlined(
            label =  stringResource(id = R.string.last_name_hint),
            value = lastName,
            enabled = fieldIsEnabled,
            onValueChange = {
                model.lastName = it
                model.profileChanged = true
                model.mixpanelRecord("LastName")
            }
        )
        // When e-mail is unavailable the field is not composed at all, so the model's e-mail is
        // never edited here.
        if (ConfigurationManager.isEmailAvailable()) {
            InputTextOutlined(
                label = stringResource(id = R.string.email_hint),
                value = email,
                enabled = fieldIsEnabled,
                onValueChange = {
                    model.email = it
                    model.profileChanged = true
                    model.mixpanelRecord("Email")
                },
            )
        }
        // The phone input and its note are grouped so the parent's 8 dp spacing does not separate
        // them.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            var errorText = ""
            // An empty phone is not flagged. Only a non-empty number that fails the international
            // check gets the error text.
            if (phone.isNotEmpty() && !phone.isInternationalNumber()) {
                errorText = stringResource(id = R.string.non_international_phone)
            }
            InputPhoneOutlined(
                label = stringResource(id = R.string.phone_number_hint),
                value = phone,
                enabled = true,
                supportingText = errorText,
                onValueChange = {
                    model.phone = it
                    model.profileChanged = true
                    model.mixpanelRecord("CellPhone")
                }
            )
            Text(
                text = stringResource(id = R.string.multiple_phone_numbers),
                style = MaterialTheme.typography.subtitle1
            )
        }
    }
}

/**
 *  A base composable function with Scaffold component.
 */
@Composable
internal fun ProfileSettingsScaffold(model: ProfileViewModel?) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Back is not handled here. It is reported to the model as a flag, and
                        // with a null model nothing happens.
                        ToolbarBackButton(
                            onClick = {
                                model?.setBackPressed(true)
                            }
                        )
                        Text(
                            text = stringResource(id = R.string.profileScreen_title),
                            modifier = Modifier.padding(
                                start = 16.dp,
                                top = 12.dp
                            ),
                            style = TypographyMain.h6.copy(
                                color = MightyGray06,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        // The weighted spacer takes the leftover width, pushing the action button
                        // to the end of the row.
                        Spacer(modifier = Modifier.weight(1f))
                        // Each tap builds a new ProfileRepository and hands it to the model with
                        // the application instance. A null model makes the tap a no-op.
                        IconButton(
                            onClick = {
                                model?.saveProfile(
                                    MightyCallApplication.getInstance(),
                                    ProfileRepository()
                                )
                            },
                            modifier = Modifier.padding(
                                top = 16.dp,
                                bottom = 16.dp
                            )
                        ) {
                            Text(text = stringResource(id = R.string.profileScreen_title))
                        }
                    }
                },
                modifier = Modifier.shadow(dimensionResource(id = R.dimen.toolbar_shadow)),
                backgroundColor = MightyGray01,
                elevation = dimensionResource(id = R.dimen.toolbar_elevation)
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
                horizontalAlignment = Alignment.Start,
            ) {
                ProfileSettingsBody(model)
            }
        }
    )
}
