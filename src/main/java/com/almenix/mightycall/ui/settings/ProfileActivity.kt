/*
 * Shows and edits the signed-in user's profile (first and last name, optional e-mail, phone) on a
 * Compose screen backed by ProfileViewModel. The activity loads the profile into the view model,
 * and the composables read its state flows and send each edit back through setters that also mark
 * the profile as changed. Save and back actions go to the view model; the activity observes its
 * LiveData (backPressed, success, error, volleyError) to navigate, show crouton messages, offer
 * retries or return to login. onCreate loads the profile, sets the content and then registers the
 * observers.
 */
package com.almenix.mightycall.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.network.repositories.ProfileRepository
import com.almenix.mightycall.network.requests.BadResultError
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.ui.login.LoginActivity
import com.almenix.mightycall.ui.theme.MainTheme
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.ui.compose.components.inputs.InputPhoneOutlined
import com.almenix.mightycall.ui.compose.components.inputs.InputTextOutlined
import com.almenix.mightycall.ui.compose.components.progressbars.SimpleProgress
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.ToolbarBackButton
import com.almenix.mightycall.ui.theme.TypographyMain
import com.almenix.mightycall.util.ext.isInternationalNumber

class ProfileActivity : AppCompatActivity() {
    /**
     * Scoped to this activity by viewModels(), so the same instance and its edited fields survive
     * configuration changes.
     */
    val viewModel: ProfileViewModel by viewModels()
    /**
     * Resolved on first use, not at construction.
     */
    val mightyCallApplication: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

    /**
     * Observers are bound to this activity's lifecycle, so events reach them only while it is at
     * least started, and they are removed when it is destroyed.
     */
    private fun setupLiveData() {
        viewModel.backPressed.observe(this) { value ->
            if (value)
                // The toolbar back button sets this flag rather than finishing directly, so it
                // goes through the same unsaved-changes check as the system back key.
                onBackPressed()
        }

        viewModel.success.observe(this) { value ->
            if (value) {
                val successMessage = getString(R.string.profile_save_success_title)
                // The success crouton is shown before finishing, with the same exit animation used
                // on every close path of this screen.
                NotificationInternalHelper.showCroutonSuccess(this, successMessage)
                finish()
                overridePendingTransition(R.anim.stay, R.anim.activity_finish)
            }
        }

        // error carries a string resource id, not text, so it is resolved here against the
        // activity's resources.
        viewModel.error.observe(this) { errorStringId ->
            val errorMessage = getString(errorStringId)
            NotificationInternalHelper.showCroutonFail(this, errorMessage)
        }

        // Maps failure types to messages: a BadResultError whose message is exactly "406" gets the
        // profile error text, and any other BadResultError gets the network text.
        // NoConnectionError and unknown errors offer a retry, and AuthFailureError sends the user
        // to login.
        viewModel.volleyError.observe(this) { volleyError: VolleyError ->
            if (volleyError is BadResultError) {
                if ("406" == volleyError.message) {
                    val errorMessage = getString(R.string.update_profile_error_title)
                    NotificationInternalHelper.showCroutonFail(this, errorMessage)
                } else {
                    val errorMessage = getString(R.string.update_profile_error_network_title)
                    NotificationInternalHelper.showCroutonFail(this, errorMessage)
                }
            } else if (volleyError is NoConnectionError) {
                val errorMessage = getString(R.string.update_profile_error_connection_title)
                // Tapping the crouton retries the save with a new ProfileRepository and the fields
                // as currently held by the view model.
                NotificationInternalHelper.showCroutonFail(
                    this,
                    errorMessage,
                    { _: View ->
                        viewModel.saveProfile(mightyCallApplication, ProfileRepository())
                    })
            } else if (volleyError is AuthFailureError) {
                // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
                // activities above it are removed instead of a new copy being stacked on top.
                val intent = Intent(this, LoginActivity::class.java).apply {
                    action = Intent.ACTION_MAIN
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.stay, R.anim.activity_finish)
            } else {
                val errorMessage = getString(R.string.update_profile_error_other_title)
                NotificationInternalHelper.showCroutonFail(
                    this,
                    errorMessage,
                    { _: View ->
                        viewModel.saveProfile(mightyCallApplication, ProfileRepository())
                    })

            }
        }
    }

    private fun showSaveProfileDialog() {
        // A theme id of 0 makes the dialog use the default alert dialog theme of this context.
        val builder = AlertDialog.Builder(this, 0)
        builder.setMessage(R.string.save_profile_dialog_message)
        // not cancelable
        builder.setCancelable(false)
        // Yes only starts the save; the screen closes later, when the success observer fires, and
        // stays open on failure.
        builder.setPositiveButton(R.string.profile_save_yes_title) {
                di: DialogInterface, _: Int ->
            di.cancel()
            viewModel.saveProfile(mightyCallApplication, ProfileRepository())
        }
        // No discards the edits and leaves without saving.
        builder.setNegativeButton(R.string.profile_save_no_title) {
                di: DialogInterface, _: Int ->
            di.cancel()
            finish()
            overridePendingTransition(R.anim.stay, R.anim.activity_finish)
        }
        builder.create().show()
    }


    /**
     * profileChanged is set by any edit callback, even if the text is typed back to its original
     * value, so the dialog can appear with nothing really changed.
     */
    override fun onBackPressed() {
        if (viewModel.profileChanged) {
            showSaveProfileDialog()
        } else {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.activity_finish)
        }
        // The "Back" event is recorded on both branches, including when the dialog is shown and
        // the user then stays.
        viewModel.mixpanelRecord("Back")
    }

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.applyDayNight()
        // onCreate runs again on recreation, so this load also repeats against the retained view
        // model.
        viewModel.loadProfile(mightyCallApplication.user, mightyCallApplication.userPhoneNumber)
        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .semantics(mergeDescendants = false) {
                            // Exposes Compose test tags such as "personal_info_title" as view
                            // resource ids for UI automation tools.
                            testTagsAsResourceId = true
                        },
                    color = MaterialTheme.colors.background
                ) {
                    ProfileSettingsScaffold(
                        model = viewModel
                    )
                }
            }
        }
        viewModel.mixpanelRecord("Page_View")
        // The observers are registered after the content is set, still within onCreate.
        setupLiveData()
    }

    override fun onResume() {
        super.onResume()
        val sipManager: SIPManager? = mightyCallApplication.sipManager
        // A SIP login is requested every time the screen returns to the foreground; nothing
        // happens when no SIP manager exists.
        sipManager?.requestLogin()
    }

}

/**
 * Preview of the profile settings screen.
 */
@Preview
@Composable
fun PreviewProfileSettings() {
    MainTheme {
        // With a null model the body returns early, so the preview shows only the toolbar, whose
        // buttons do nothing.
        ProfileSettingsScaffold(null)
    }
}

/**
 *  Profile fields: first and last name, e-mail and phone.
 */
@Composable
private fun ProfileSettingsBody(model: ProfileViewModel?) {
    if (model == null)
        return
    // collectAsState subscribes to each StateFlow, and any new value recomposes this body.
    val firstName by model.firstName.collectAsState()
    val lastName by model.lastName.collectAsState()
    val email by model.email.collectAsState()
    val phone by model.phone.collectAsState()
    // progress is LiveData and can be null before its first value; the spinner shows only for an
    // explicit true.
    val progress by model.progress.observeAsState()
    // This flag governs the name and e-mail fields only; the phone field below is always editable.
    val fieldIsEnabled = ConfigurationManager.isProfileEditable
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp, 0.dp, 16.dp, 0.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ){
        if (progress == true)
            SimpleProgress()
        Text(
            text = stringResource(R.string.personal_info),
            modifier = Modifier
                .padding(top = 16.dp)
                .semantics { testTag = "personal_info_title" },
            style = MaterialTheme.typography.subtitle2
        )
        InputTextOutlined(
            editLabel = stringResource(id = R.string.first_name_hint),
            editText = firstName,
            editable = fieldIsEnabled,
            onEditChange = {
                model.setFirstName(it)
                model.profileChanged = true
                model.mixpanelRecord("FirstName")
            }
        )
        InputTextOutlined(
            editLabel =  stringResource(id = R.string.last_name_hint),
            editText = lastName,
            editable = fieldIsEnabled,
            onEditChange = {
                model.setLastName(it)
                model.profileChanged = true
                model.mixpanelRecord("LastName")
            }
        )
        // When e-mail is unavailable, the field is not composed at all rather than being disabled.
        if (ConfigurationManager.isEmailAvailable) {
            InputTextOutlined(
                editLabel = stringResource(id = R.string.email_hint),
                editText = email,
                editable = fieldIsEnabled,
                onEditChange = {
                    model.setEmail(it)
                    model.profileChanged = true
                    model.mixpanelRecord("Email")
                },
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            // errorText keeps its initial value unless the phone is non-empty and fails
            // isInternationalNumber. For example, an empty phone is never flagged, while a typed
            // number without the international form gets the non_international_phone text.
            var errorText = ""
            if (phone.isNotEmpty() && !phone.isInternationalNumber()) {
                errorText = stringResource(id = R.string.non_international_phone)
            }
            // Validation only drives the displayed error; it does not stop edits or saving.
            InputPhoneOutlined(
                editLabel = stringResource(id = R.string.phone_number_hint),
                editText = phone,
                editable = true,
                error = errorText,
                onEditChange = {
                    model.setPhone(it)
                    model.profileChanged = true
                    model.mixpanelRecord("CellPhone")
                }
            )
            // Static helper text about multiple phone numbers, shown under the phone input.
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
                        // model is null in the preview, so the safe call makes the button inert
                        // there.
                        ToolbarBackButton(
                            onButtonClick = {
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
                        // The weighted spacer takes the remaining width, pushing the Save button
                        // to the end of the row.
                        Spacer(modifier = Modifier.weight(1f))
                        // Save calls saveProfile directly, even when profileChanged is false,
                        // using the application singleton and a new repository each time.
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
                            Text(text = stringResource(id = R.string.save))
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
                // The body sits inside the scaffold's inner padding, so its content starts below
                // the top bar.
                ProfileSettingsBody(model)
            }
        }
    )
}
