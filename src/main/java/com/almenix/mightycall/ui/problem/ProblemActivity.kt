/*
 * Hosts the report-problem screen. It copies a request id and timestamp from the launching intent
 * into a ProblemViewModel, renders ComposeReportProblem with that model, and turns the model's
 * LiveData events into activity behaviour. Success, back and debug events all end by closing the
 * screen with a fade, while error events only show a notification. The view model must exist
 * before the content and observers are set up, which onCreate does in that order.
 */
package com.almenix.mightycall.ui.problem

import android.app.AlertDialog
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.ui.theme.MainTheme

class ProblemActivity : AppCompatActivity() {
  /**
   * Resolved on first use, which here is onResume.
   */
  val application: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

  var viewModel: ProblemViewModel? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    delegate.applyDayNight()
    viewModel = ViewModelProvider(this)[ProblemViewModel::class.java]

    intent.extras?.run {
      // Missing keys become empty strings; if the intent has no extras at all, both fields keep
      // whatever the model already held.
      viewModel?.requestId = getString(FEEDBACK_REQUEST_ID) ?: ""
      viewModel?.requestTimestamp = getString(FEEDBACK_REQUEST_TIMESTAMP) ?: ""
    }

    setContent {
      MainTheme {
        // A surface container using the 'background' color from the theme
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
          ComposeReportProblem(viewModel)
        }
      }
    }

    setupLiveData()
    viewModel?.mixpanelRecord("Page_View")
  }

  private fun setupLiveData() {
    viewModel?.run {
      // Observers are tied to this activity's lifecycle, so events are delivered only while it is
      // started.
      backPressed?.observe(this@ProblemActivity) { if (it!!) onBackPressed() }

      success?.observe(this@ProblemActivity) {
        if (it!!) {
          val successText = getString(R.string.report_problem_success)
          NotificationInternalHelper.showCroutonSuccess(this@ProblemActivity, successText)
          finish()
          overridePendingTransition(R.anim.fade_in_transition, R.anim.fade_out_transition)
        }
      }

      error?.observe(this@ProblemActivity) { errorId: Int? ->
        NotificationInternalHelper.showCroutonFail(
          this@ProblemActivity,
          getString(errorId!!)
        )
      }

      volleyError?.observe(this@ProblemActivity) { error: VolleyError? ->
        NotificationInternalHelper.showNetworkError(
          this@ProblemActivity,
          error!!
        )
      }

      debug?.observe(this@ProblemActivity) { debug: String? ->
        val builder = AlertDialog.Builder(this@ProblemActivity)
        builder.setTitle("Debug Info Message")
        builder.setMessage(debug)
        // Dismissing the dialog posts success, which reaches the success observer above and closes
        // the screen.
        builder.setOnDismissListener { viewModel?.setSuccess(true) }
        builder.show()
      }
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    // Finishes directly instead of using the default back handling, so the same fade transition as
    // a successful send is used.
    finish()
    overridePendingTransition(R.anim.fade_in_transition, R.anim.fade_out_transition)

    viewModel?.mixpanelRecord("Back")
  }

  override fun onResume() {
    super.onResume()

    val sipManager = application.sipManager
    // Asks the SIP manager to log in each time the screen resumes; nothing happens if the
    // application has no manager.
    sipManager?.requestLogin()
  }

  companion object {
    /**
     * Extra keys read in onCreate; both values are read as strings.
     */
    const val FEEDBACK_REQUEST_ID: String = "id"
    const val FEEDBACK_REQUEST_TIMESTAMP: String = "ts"
  }
}
