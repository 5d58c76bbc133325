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
import H5.b_2
import P0.x_2
import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity() {
    val viewModel: ProfileViewModel by viewModels()
    val mightyCallApplication: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

    private fun setupLiveData() {
        viewModel.backPressed.observe(this) { value ->
            if (value)
                onBackPressed()
        }

        viewModel.success.observe(this) { value ->
            if (value) {
                val successMessage = getString(R.string.profile_save_success_title)
                NotificationInternalHelper.showCroutonSuccess(this, successMessage)
                finish()
                // The transition is set right after finish() so the exit animation applies. Every
                // exit path here uses the same pair.
                overridePendingTransition(R.anim.stay, R.anim.activity_finish)
            }
        }

        viewModel.error.observe(this) { errorStringId ->
            val errorMessage = getString(errorStringId)
            NotificationInternalHelper.showCroutonFail(this, errorMessage)
        }

        viewModel.volleyError.observe(this) { volleyError: VolleyError ->
            if (volleyError is BadResultError) {
                // Only a BadResultError whose message is exactly "406" gets the profile-specific
                // text. Any other BadResultError is shown as a network failure.
                if ("406" == volleyError.message) {
                    val errorMessage = getString(R.string.update_profile_error_title)
                    NotificationInternalHelper.showCroutonFail(this, errorMessage)
                } else {
                    val errorMessage = getString(R.string.update_profile_error_network_title)
                    NotificationInternalHelper.showCroutonFail(this, errorMessage)
                }
            } else if (volleyError is NoConnectionError) {
                val errorMessage = getString(R.string.update_profile_error_connection_title)
                // The retry action saves again with a fresh ProfileRepository. It reuses the same
                // view model state, so the user's edits are kept.
                NotificationInternalHelper.showCroutonFail(
                    this,
                    errorMessage,
                    { _: View ->
                        viewModel.saveProfile(mightyCallApplication, ProfileRepository())
                    })
            } else if (volleyError is AuthFailureError) {
                // An auth failure abandons the edit and returns to login. CLEAR_TOP removes any
                // activities above an existing LoginActivity in the task.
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
        val builder = b_2(this, 0)
        builder.f()
        // not cancelable
        builder.a.k = false
        // "Yes" does not close the screen itself. The success observer finishes it once the save
        // succeeds, and a failure leaves it open for retry.
        builder.h(R.string.profile_save_yes_title) {
                di: DialogInterface, _: Int ->
            di.cancel()
            viewModel.saveProfile(mightyCallApplication, ProfileRepository())
        }
        builder.g(R.string.profile_save_no_title) {
                di: DialogInterface, _: Int ->
            di.cancel()
            finish()
            overridePendingTransition(R.anim.stay, R.anim.activity_finish)
        }
        builder.a().show()
    }


    /**
     * This also runs when the view model posts backPressed. Unsaved changes always go through the
     * save prompt first.
     */
    override fun onBackPressed() {
        if (viewModel.profileChanged) {
            showSaveProfileDialog()
        } else {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.activity_finish)
        }
        // "Back" is recorded on both branches, including when the prompt stays open.
        viewModel.mixpanelRecord("Back")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.d()
        viewModel.loadProfile(mightyCallApplication.user, mightyCallApplication.userPhoneNumber)
        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .semantics(mergeDescendants = false) {
                            x_2.a(this)
                        },
                    color = MaterialTheme.colors.background
                ) {
                    ProfileSettingsScaffold(
                        viewModel = viewModel
                    )
                }
            }
        }
        viewModel.mixpanelRecord("Page_View")
        // Observers are attached after loadProfile has started. LiveData hands them its latest
        // value once this activity is started, so an early result is not lost.
        setupLiveData()
    }

    override fun onResume() {
        super.onResume()
        val sipManager: SIPManager? = mightyCallApplication.sipManager
        // Login is requested on every return to the foreground. When sipManager is null, this step
        // is skipped.
        sipManager?.requestLogin()
    }

}
