/*
 * Checks the order of ProfileViewModel.checkProfile's rules without a server, under a plain
 * Application so the app's own one is not started. model() fills fields that pass by default, and
 * each test spoils one or two of them. errorOf expects the check to fail and returns the string
 * resource of the reported error.
 */
package com.almenix.mightycall

import android.app.Application
import android.os.Looper
import com.almenix.mightycall.ui.settings.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The profile's checks: the first failing field is reported, one at a time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileRulesTest {

    private fun model(first: String = "Dana", last: String = "Miller", email: String = "demo@example.com",
                      phone: String = "+12125550100") = ProfileViewModel().apply {
        setFirstName(first); setLastName(last); setEmail(email); setPhone(phone)
    }

    private fun errorOf(model: ProfileViewModel): Int? {
        assertFalse(model.checkProfile())
        // Runs pending main-looper work so an error set through the main thread is in place before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return model.error.value
    }

    @Test
    fun aCompleteProfilePasses() = assertTrue(model().checkProfile())

    @Test
    fun aBlankFirstNameIsReportedFirst() =
        assertEquals(R.string.settings_alert_first_name, errorOf(model(first = " ", email = "bad")))

    @Test
    fun aLastNameOverSixtyCharactersIsRefused() =
        assertEquals(R.string.settings_alert_invalid_last_name, errorOf(model(last = "x".repeat(61))))

    @Test
    fun anEmailWithoutDomainIsRefused() =
        assertEquals(R.string.settings_alert_valid_email, errorOf(model(email = "demo@example")))

    @Test
    fun aShortPhoneIsRefused() =
        assertEquals(R.string.in_call_alert_invalid_number, errorOf(model(phone = "+1212555")))

    @Test
    fun aPhoneWithoutCountryCodeIsRefused() =
        assertEquals(R.string.in_call_alert_invalid_country_code, errorOf(model(phone = "2125550100")))
}
