/*
 * Shows a rating sheet and decides when it may appear. Each time its view is built, onCreateView
 * stamps the show time and raises the impression count in the default preferences. Both finishing
 * buttons, the happy face and submit, set the submitted flag. shouldShowUserFeedbackDialog reads
 * these three values and the app start time, so callers ask it before showing the sheet. The faces
 * and the reasons form share one layout, and showReasons switches between them.
 */
package com.almenix.mightycall.ui.components

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.preference.PreferenceManager
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.databinding.FragmentRateBottomSheetDialogBinding
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragmentKt.TAG
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks how the app is doing: a happy face goes to the app's store page, the others ask what went
 * wrong and send it as feedback. [userAction] names what the user just did (e.g. "Text").
 */
class RateBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set before the sheet is shown: it goes into the opening analytics event and into the
     * feedback subject as "Rate: " plus this value, so an empty value yields just "Rate: ".
     */
    var userAction: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bind = FragmentRateBottomSheetDialogBinding.inflate(inflater, container, false)
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // These two writes feed the spacing and the cap checked in shouldShowUserFeedbackDialog;
        // they run on every view creation, whether or not the user answers.
        Preferences.setLastFeedbackShow(prefs.edit(), System.currentTimeMillis())
        Preferences.setDialogImpressionsNumber(prefs.edit(), Preferences.getDialogImpressionsNumber(prefs) + 1)
        AnalyticsManager.getInstance().record("Rate_Dialog", CATEGORY, SCREEN, "Action", userAction)

        // Starts on the faces, whatever visibilities the layout itself declares.
        showReasons(bind, false)
        bind.bottomSheetHappyButton.setOnClickListener {
            AnalyticsManager.getInstance().record("Rate_Happy", CATEGORY, SCREEN)
            // Marks the user as answered before leaving, so shouldShowUserFeedbackDialog returns
            // false from now on.
            Preferences.setFeedbackDialogSubmit(prefs.edit(), true)
            try {
                // Without an app that handles market: links, startActivity throws; the catch logs
                // it and the sheet still closes.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
            } catch (e: Exception) {
                Log.d(TAG, "No store app: ${e.message}")
            }
            dismiss()
        }
        bind.bottomSheetNeutralButton.setOnClickListener { showReasons(bind, true) }
        bind.bottomSheetSadButton.setOnClickListener { showReasons(bind, true) }
        // Back only switches visibility, so the checked reason and the typed comment stay in the
        // views.
        bind.bottomSheetBackButton.setOnClickListener { showReasons(bind, false) }
        bind.bottomSheetDismissButton.setOnClickListener { dismiss() }
        bind.bottomSheetSubmitButton.setOnClickListener {
            // With no reason checked the id is -1, findViewById finds nothing and the reason
            // becomes empty.
            val reason = bind.bottomSheetRadioButtonsGroup.findViewById<RadioButton>(bind.bottomSheetRadioButtonsGroup.checkedRadioButtonId)?.text ?: ""
            // Blank parts drop out and the rest are joined by a newline: reason "Other" with
            // comment "  " gives just "Other".
            val message = listOf(reason, bind.bottomSheetCommentEditText.text).filter { it.isNotBlank() }.joinToString("\n")
            // Success is ignored and a failure is only logged; the flag and the dismiss below run
            // at once, without waiting for the reply.
            MobileAPI.getInstance().sendFeedbackMessage(message, "Rate: $userAction", { _ -> }, { error -> Log.d(TAG, "Feedback error: $error") })
            Preferences.setFeedbackDialogSubmit(prefs.edit(), true)
            AnalyticsManager.getInstance().record("Rate_Submit", CATEGORY, SCREEN)
            dismiss()
        }
        return bind.root
    }

    /**
     * The faces first; after a neutral or sad face, the reasons, the comment and the submit button.
     */
    private fun showReasons(bind: FragmentRateBottomSheetDialogBinding, show: Boolean) {
        bind.bottomSheetSmilesContainer.visibility = if (show) View.GONE else View.VISIBLE
        bind.bottomSheetRadioButtonContainer.visibility = if (show) View.VISIBLE else View.GONE
        bind.bottomSheetCommentEditText.visibility = if (show) View.VISIBLE else View.GONE
        bind.bottomSheetSubmitButton.visibility = if (show) View.VISIBLE else View.GONE
        bind.bottomSheetBackButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        private const val CATEGORY = "UI"
        private const val SCREEN = "Rate_Dialog"

        /**
         * Asked until the user answers, at most feedbackRequestMaxCount times, feedbackRequestDuration
         * seconds apart and once the session (since the app came to the foreground) has lasted
         * feedbackRequestSessionDuration seconds; all from the configuration.
         */
        fun shouldShowUserFeedbackDialog(activity: Activity): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val now = System.currentTimeMillis()
            // All four must hold. With a cap of 3, two earlier impressions still pass the count
            // test; with feedbackRequestDuration 3600, the last show must be over 3,600,000 ms
            // ago, since the seconds are scaled by 1000.
            return !Preferences.getFeedbackDialogSubmit(prefs) &&
                Preferences.getDialogImpressionsNumber(prefs) < ConfigurationManager.feedbackRequestMaxCount &&
                now - Preferences.getLastFeedbackShow(prefs) > ConfigurationManager.feedbackRequestDuration * 1000 &&
                now - Preferences.getAppStartTime(prefs) > ConfigurationManager.feedbackRequestSessionDuration * 1000
        }
    }
}
