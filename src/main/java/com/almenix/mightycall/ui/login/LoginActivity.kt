/*
 * Runs the login flow as one Compose screen that switches between a login form, a password
 * recovery form and an environment picker, based on the view model's page state. Inputs, progress,
 * errors and page changes all live in LoginViewModel flows; the composables only collect them and
 * pass user actions back to the view model. onCreate builds the UI first, then records a page view
 * and starts loading configurations. The login button calls doLogin only after configLoaded
 * reports true. Private handlers turn results from the view model, such as recovery outcomes and
 * wrong-app actions, into crouton notifications, analytics records or store intents.
 */
package com.almenix.mightycall.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.TimeoutError
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.network.repositories.ConfigurationRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.PreferencesStore
import com.almenix.mightycall.ui.compose.components.ImeState
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.compose.components.buttons.MightyButton
import com.almenix.mightycall.ui.compose.components.inputs.InputLoginUnderlined
import com.almenix.mightycall.ui.compose.components.inputs.InputPasswordUnderlined
import com.almenix.mightycall.ui.compose.components.keyboardAsState
import com.almenix.mightycall.ui.compose.components.progressbars.SimpleProgress
import com.almenix.mightycall.ui.settings.SettingsItemIcon
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.util.AppHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.screenResolution
import com.almenix.mightycall.util.ext.toSafeString

class LoginActivity : AppCompatActivity() {

    private val TAG = TG

    /**
     * Obtained through viewModels(), so it is scoped to this activity and survives configuration
     * changes; all three pages read and write the same instance.
     */
    val viewModel: LoginViewModel by viewModels()

    /**
     * Base logo padding shared by all three pages: 48dp above and 24dp below. Each page chains
     * more modifiers onto it, and the main page adds its own top padding on top, so the top space
     * there is 48 + 56 = 104dp with the keyboard closed and 48 + 8 = 56dp with it open.
     */
    private val appLogoPadding = Modifier.padding(0.dp, 48.dp, 0.dp, 24.dp)

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the day/night mode before content is set, so the first composed frame already
        // uses the matching theme colors.
        delegate.applyDayNight()
        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .semantics {
                            // Exposes the testTag values used below as resource IDs, so UI
                            // automation tools can find the logo and buttons by those tags.
                            testTagsAsResourceId = true
                        },
                    color = MaterialTheme.colors.background
                ) {
                    // page is a single value, so only one of the three blocks is visible once
                    // things settle. During a page change, the outgoing page fades out while the
                    // incoming one fades in, and the two overlap briefly.
                    val page by viewModel.page.collectAsState()
                    val progress by viewModel.progress.collectAsState()
                    AnimatedVisibility(page == LoginPage.LOGIN, enter = fadeIn(), exit = fadeOut()) { LoginMainPage() }
                    AnimatedVisibility(page == LoginPage.RECOVERY, enter = fadeIn(), exit = fadeOut()) { LoginRecoveryPage() }
                    AnimatedVisibility(page == LoginPage.ENVIRONMENT, enter = fadeIn(), exit = fadeOut()) { LoginEnvironmentPage() }
                    // Composed after the pages inside the Surface, so the progress indicator is
                    // drawn on top of whichever page is showing.
                    if (progress) SimpleProgress()
                }
            }
        }
        // Runs after setContent, so the form is already on screen while configurations load.
        // Pressing login before configLoaded becomes true shows a failure crouton instead of
        // calling doLogin.
        viewModel.mixpanelRecord("Page_View")
        viewModel.loadConfigurations(
            ConfigurationRepository(), PolicyManager.resellersConfigUrl
        )
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LoginMainPage() {
        val focusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Drives the wrong-app overlay at the end of this Box, which is drawn above the form.
            val wrongApp: Boolean by viewModel.wrongApp.collectAsState()
            // Set to true by a logo tap and set back to false once the Lottie animation reaches
            // its last frame.
            var showAnimation by remember { mutableStateOf(false) }
            Column(modifier = Modifier.fillMaxSize()) {
                val scrollState = rememberScrollState()
                val progress: Boolean by viewModel.progress.collectAsState()
                val configLoaded: Boolean by viewModel.configLoaded.collectAsState()
                val filled: Boolean by viewModel.filled.collectAsState()
                val login: String by viewModel.login.collectAsState()
                val password: String by viewModel.password.collectAsState()
                val networkError by viewModel.networkError.collectAsState()
                val emailFormatError: String? by viewModel.emailFormatError.collectAsState()
                // Keyboard state controls three layout choices: the logo's extra top padding, the
                // login button's bottom padding, and whether the sign-up row is shown at all.
                val imeState by keyboardAsState()

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 16.dp, end = 16.dp)
                        .weight(1f)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(painter = painterResource(R.drawable.ic_logo),
                        contentDescription = stringResource(R.string.company_description),
                        modifier = appLogoPadding
                            .semantics { testTag = "app_logo" }
                            .padding(top = if (imeState == ImeState.Opened) 8.dp else 56.dp)
                            // Tapping the logo vibrates and plays the logo animation
                            .combinedClickable(
                                onLongClick = {},
                                onClick = {
                                    AppHelper.vibrate(200L)
                                    showAnimation = true
                                }
                            ))
                    // Editing is disabled while progress is true. The lambda before the trailing
                    // one calls tryLoadCredentials with this activity, and the trailing lambda
                    // sends every edit to setLogin.
                    InputLoginUnderlined(stringResource(R.string.login), login, !progress, emailFormatError,
                        { viewModel.tryLoadCredentials(this@LoginActivity) }) {
                        viewModel.setLogin(it)
                    }
                    // Turns the last network error into the message under the password field, and
                    // the first matching branch wins. For example, an AuthFailureError shows the
                    // incorrect username/password text, null shows no error, and any unlisted
                    // error type falls through to the generic login error. SubscriptionError uses
                    // getString so it can insert PolicyManager.appName into the text.
                    val passwordError: String? = when (networkError) {
                        null -> null
                        is AuthFailureError -> stringResource(R.string.incorrect_username_password)
                        is TimeoutError -> stringResource(R.string.service_is_temporarily_unavailable)
                        is SubscriptionError -> getString(
                            R.string.detail_string_account_is_locked, PolicyManager.appName
                        )
                        else -> stringResource(R.string.login_error_message)
                    }
                    // The password field shares the progress lock with the login field, and every
                    // edit goes to setPassword.
                    InputPasswordUnderlined(stringResource(R.string.password), password, !progress,
                        passwordError) {
                        viewModel.setPassword(it)
                    }
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A tap opens the recovery page. A long press sends the logs report and
                        // confirms this with an info crouton, without leaving the login page.
                        Text(stringResource(R.string.forgot_password),
                            modifier = Modifier
                                .padding(4.dp, 8.dp, 4.dp, 8.dp)
                                // A long press sends the logs report
                                .combinedClickable(
                                    onLongClick = {
                                        Log.d(TG, "Logs sent from login screen")
                                        Log.sendReport()
                                        NotificationInternalHelper.showCroutonInfo(
                                            this@LoginActivity, getString(R.string.login_logs_sent)
                                        )
                                    },
                                    onClick = {
                                        viewModel.setPage(LoginPage.RECOVERY)
                                    }
                                ),
                            style = MaterialTheme.typography.subtitle2.copy(
                                color = MightyBluePrimary,
                                fontSize = 14.sp
                            ))
                    }
                }
                // filled comes from the view model. Bottom padding is 0dp with the keyboard
                // closed, because the sign-up button or spacer below supplies the gap, and 8dp
                // with it open, because nothing is drawn below.
                MightyButton(stringResource(R.string.login_button),
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 8.dp, 16.dp, if (imeState == ImeState.Closed) 0.dp else 8.dp)
                        .semantics { testTag = "button_login" },
                    filled,
                    onClick = {
                        focusManager.clearFocus(false)
                        if (configLoaded) {
                            // Login starts only when configurations have finished loading.
                            viewModel.doLogin(this@LoginActivity)
                        } else {
                            Log.d(TG, "Trying to log in while config loading not completed")
                            NotificationInternalHelper.showCroutonFail(
                                this@LoginActivity, getString(R.string.unexpected_error_trysomethingelse)
                            )
                        }
                    })
                // With the keyboard open, neither the sign-up button nor the spacer is drawn, so
                // the login button sits just above the keyboard.
                if (imeState == ImeState.Closed) {
                    // The sign-up button appears only when PolicyManager.signUpUrl has non-blank
                    // text; otherwise a spacer keeps the same 16dp gap at the bottom.
                    if (PolicyManager.signUpUrl.isNotBlank()) {
                        MightyButton(stringResource(R.string.sign_up),
                            Modifier
                                .fillMaxWidth()
                                .padding(16.dp, 8.dp, 16.dp, 16.dp)
                                .semantics { testTag = "button_signup" },
                            transparent = true,
                            onClick = { viewModel.doSignUp(this@LoginActivity) })
                    } else {
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }
            // Composed after the Column inside the Box, so the animation is drawn over the form
            // and aligned to the bottom center.
            if (showAnimation) {
                // The composition and its progress are remembered only while showAnimation is
                // true. Leaving this branch drops them, so the next logo tap plays the animation
                // again from the start.
                val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.login_animation))
                val animationProgress by animateLottieCompositionAsState(composition)
                LottieAnimation(composition, { animationProgress })
                // Progress reaches 1.0 when the single play finishes. Clearing the flag then
                // removes the animation on the next recomposition.
                if (animationProgress == 1.0f) {
                    showAnimation = false
                }
            }
            // The wrong-app overlay fades in over the whole login page whenever the view model's
            // wrongApp flag is true.
            AnimatedVisibility(wrongApp) {
                WrongApp { action: WrongAppAction ->
                    onWrongAppAction(action)
                }
            }
        }
    }

    /**
     * Handles the two wrong-app overlay actions. Only CLICK_APP records analytics or leaves the
     * app.
     */
    private fun onWrongAppAction(action: WrongAppAction) {
        when (action) {
            WrongAppAction.CLICK_APP -> {
                // Fills the analytics profile with empty name, tenant and email values plus device
                // details, then records the app-icon tap. All of this happens before any store
                // page is opened.
                AnalyticsManager.getInstance().apply {
                    setUserProfileID()
                    setUserProfile("name", "")
                    setUserProfile("TenantID", "")
                    setUserProfile("Email", "")
                    setUserProfile("Screen Resolution", windowManager.defaultDisplay.screenResolution)
                    setUserProfile("Board", Build.BOARD)
                    setUserProfile("Manufacturer", Build.MANUFACTURER)
                    setUserProfile("Host", Build.HOST)
                    record("Tap_App_Icon", "UI", "Login")
                }
                val wrongAppStorePage = ConfigurationManager.wrongAppStorePage
                // TextUtils.isEmpty is true for both null and "", so with no configured package id
                // nothing is opened.
                if (!TextUtils.isEmpty(wrongAppStorePage)) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$wrongAppStorePage")))
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=$wrongAppStorePage")))
                    }
                }
            }
            // Closing only hides the overlay and leaves the login form as it was.
            WrongAppAction.CLICK_CLOSE -> viewModel.hideWrongApp()
        }
    }

    @Composable
    fun LoginRecoveryPage() {
        // The top bar's back action returns to the LOGIN page. Both pages read viewModel.login, so
        // text typed on one page shows up on the other.
        Scaffold(
            topBar = {
                TopBar(stringResource(R.string.login_recovery_title)) {
                    viewModel.setPage(LoginPage.LOGIN)
                }
            }
        ) { pv ->
            Column(
                modifier = Modifier
                    .padding(pv)
                    .fillMaxSize()
            ) {
                val scrollState = rememberScrollState()
                val login by viewModel.login.collectAsState()
                val emailFormatError: String? by viewModel.emailFormatError.collectAsState()
                val progress: Boolean by viewModel.progress.collectAsState()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 16.dp, end = 16.dp)
                        .weight(1f)
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(painter = painterResource(R.drawable.ic_logo),
                        contentDescription = stringResource(R.string.company_description),
                        modifier = appLogoPadding.semantics { testTag = "app_logo_recovery" }
                    )
                    // Passes null where the login page passes its tryLoadCredentials callback, so
                    // this field never starts credential loading.
                    InputLoginUnderlined(stringResource(R.string.login), login, !progress, emailFormatError,
                        null) {
                        viewModel.setLogin(it)
                    }
                }
                // Submit is enabled only when the login text, after toSafeString, is not blank.
                // The result arrives asynchronously through the callback handed to
                // doPasswordRecovery.
                MightyButton(stringResource(R.string.submit),
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp, 8.dp, 16.dp, 16.dp)
                        .semantics { testTag = "button_submit" },
                    login.toSafeString().isNotBlank(),
                    onClick = {
                        viewModel.doPasswordRecovery { result -> onRecoveryResult(result) }
                    })
            }
        }
    }

    /**
     * Only SUCCESS navigates back to the login page. Every failure shows a crouton and leaves the
     * user on the recovery page to correct the address, and any other result value falls into the
     * empty else branch and does nothing.
     */
    private fun onRecoveryResult(result: PasswordRecoveryResult) {
        when (result) {
            PasswordRecoveryResult.SUCCESS -> {
                NotificationInternalHelper.showCroutonInfo(
                    this, getString(R.string.password_recovery_instructions_post)
                )
                viewModel.setPage(LoginPage.LOGIN)
            }
            PasswordRecoveryResult.NONEXISTING_EMAIL -> {
                NotificationInternalHelper.showCroutonFail(this, getString(R.string.record_not_found))
            }
            PasswordRecoveryResult.WRONG_EMAIL_FORMAT -> {
                NotificationInternalHelper.showCroutonFail(this, getString(R.string.wrong_format))
            }
            PasswordRecoveryResult.NETWORK_ERROR -> {
                // A new Volley NetworkError is created here, so the shared network-error display
                // can be used without an actual request error.
                NotificationInternalHelper.showNetworkError(this, NetworkError())
            }
            PasswordRecoveryResult.OTHER -> {
                NotificationInternalHelper.showCroutonFail(
                    this, getString(R.string.unexpected_error_trysomethingelse)
                )
            }
            else -> {}
        }
    }

    /**
     * Lists every name in ConfigurationManager.environments and puts a check icon on the one
     * currently stored under ENVIRONMENT_PREFERENCES.
     */
    @Composable
    fun LoginEnvironmentPage() {
        Scaffold(
            topBar = {
                TopBar(stringResource(R.string.login_environment_title)) {
                    viewModel.setPage(LoginPage.LOGIN)
                }
            }
        ) { pv ->
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pv)
                    .padding(start = 16.dp, end = 16.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(painter = painterResource(R.drawable.ic_logo),
                    contentDescription = stringResource(R.string.company_description),
                    modifier = appLogoPadding.semantics { testTag = "app_logo_environment" }
                )

                val environmentNames = ConfigurationManager.environments
                for (item in environmentNames) {
                    // The stored name is read again for each item on every recomposition, so the
                    // check follows the preference as soon as it changes.
                    val isSelected =
                        item == viewModel.getNameOfEnvironment(PreferencesStore.ENVIRONMENT_PREFERENCES)
                    SettingsItemIcon(
                        item,
                        if (isSelected) R.drawable.ic_done else null
                    ) {
                        // Stores the chosen name first, then calls initRetrofit, then returns to
                        // LOGIN and shows a success crouton that quotes the name. For example,
                        // choosing Dev shows "Dev" selected.
                        viewModel.setNameOfEnvironment(PreferencesStore.ENVIRONMENT_PREFERENCES, item)
                        viewModel.initRetrofit()
                        viewModel.setPage(LoginPage.LOGIN)
                        NotificationInternalHelper.showCroutonSuccess(this@LoginActivity, "\"$item\" selected")
                    }
                }
            }
        }
    }
}
