/*
 * Checks RateBottomSheetDialogFragment.shouldShowUserFeedbackDialog against values set through
 * Preferences in the default SharedPreferences. Each test but the last starts the session an hour
 * ago and sets at most one more value, so a false result comes from that value alone.
 */
package com.almenix.mightycall

import android.app.Activity
import androidx.preference.PreferenceManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** When the rate dialog may ask: not answered, under the count, a week apart, in a session of two minutes (configuration defaults). */
@RunWith(RobolectricTestRunner::class)
class RateDialogRulesTest {
    /**
     * Built but not created; it serves as the Context for the preferences and for the check.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).get()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
    /**
     * One hour is 3,600,000 ms.
     */
    private val hourAgo = System.currentTimeMillis() - 3_600_000

    private fun asks() = RateBottomSheetDialogFragment.shouldShowUserFeedbackDialog(activity)

    @Test
    fun aLongSessionWithNoAnswerIsAsked() {
        Preferences.setAppStartTime(prefs.edit(), hourAgo)
        assertTrue(asks())
    }

    @Test
    fun anAnsweredDialogIsNotAskedAgain() {
        Preferences.setAppStartTime(prefs.edit(), hourAgo)
        Preferences.setFeedbackDialogSubmit(prefs.edit(), true)
        assertFalse(asks())
    }

    @Test
    fun threeImpressionsAreTheMost() {
        Preferences.setAppStartTime(prefs.edit(), hourAgo)
        // A count of 3 already reached is enough to stop asking.
        Preferences.setDialogImpressionsNumber(prefs.edit(), 3)
        assertFalse(asks())
    }

    @Test
    fun aDialogShownAnHourAgoWaitsForTheWeek() {
        Preferences.setAppStartTime(prefs.edit(), hourAgo)
        Preferences.setLastFeedbackShow(prefs.edit(), hourAgo)
        assertFalse(asks())
    }

    @Test
    fun aSessionJustStartedIsNotInterrupted() {
        // A start time of now makes the session too short.
        Preferences.setAppStartTime(prefs.edit(), System.currentTimeMillis())
        assertFalse(asks())
    }
}
