/*
 * Shows the account screen as a Compose activity that draws ComposeAccount and RefillDialog from
 * AccountViewModel state. The view model refreshes in onCreate and again two seconds after each
 * resume, and it requests last payment details whenever an EventCheckPayment arrives on the
 * EventBus. This activity only receives bus events between onStart and onStop. Back navigation,
 * including the screen's own button, goes through one callback that finishes with a slide
 * animation.
 */
package com.almenix.mightycall.ui.account

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.almenix.mightycall.R
import com.almenix.mightycall.events.EventCheckPayment
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.network.repositories.LastPaymentDetailsRepository
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.account.components.RefillDialog
import com.almenix.mightycall.util.Log
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AppCompatActivity::class)
class AccountActivity : Hilt_AccountActivity() {

    private val TAG = "AccountActivity"

    private val viewModel: AccountViewModel by viewModels()

    /**
     * Enabled from creation, so it takes over default back handling and closes the screen with a
     * left-to-right slide.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.applyDayNight()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        viewModel.refresh()
        setContent {
            // collectAsState recomposes whenever the view model's flag changes, so the dialog's
            // visibility comes from view model state alone.
            val showRefillDialog by viewModel.showRefillDialog
                .collectAsState()

            MainTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background,
                ) {
                    // The button goes through the dispatcher, so it gets the same callback and
                    // animation as system back.
                    ComposeAccount(
                        activity = this,
                        model = viewModel,
                        onButtonClick = { onBackPressedDispatcher.onBackPressed() }
                    )

                    RefillDialog(
                        show = showRefillDialog,
                        onConfirm = viewModel::onRefillDialogConfirm,
                        onDismiss = viewModel::onRefillDialogDismiss
                    )
                }
            }
        }

        AnalyticsManager.getInstance().record("Page_View", "UI", "Account");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventCheckPayment) {
        Log.d(TAG, "onEvent $event")
        viewModel.requestLastPaymentDetails(LastPaymentDetailsRepository())
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume, so a freshly created screen refreshes twice: once in
        // onCreate and once 2000 ms after onResume.
        Handler(Looper.getMainLooper())
            .postDelayed(Runnable { viewModel.refresh() }, 2000)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so each start has exactly one registration.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
