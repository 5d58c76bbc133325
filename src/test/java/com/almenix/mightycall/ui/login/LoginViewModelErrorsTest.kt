/*
 * Checks how LoginViewModel.processErrorCode turns an HTTP status into the error it posts to
 * networkError. A plain Application replaces the app's own, so its start-up does not run.
 */
package com.almenix.mightycall.ui.login

import android.app.Application
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewModelErrorsTest {

    /**
     * A fresh view model for each code, so no earlier error is left over.
     */
    private fun errorFor(code: Int) = LoginViewModel().apply { processErrorCode(code) }.networkError.value

    @Test
    fun unauthorizedAndForbiddenAreWrongCredentials() {
        assertTrue(errorFor(401) is AuthFailureError)
        assertTrue(errorFor(403) is AuthFailureError)
    }

    @Test
    fun subscriptionCodeIsALockedAccount() {
        assertTrue(errorFor(555) is SubscriptionError)
    }

    @Test
    fun anythingElseIsANetworkError() {
        // 0, 404, 500 and 503 all become NetworkError; among the codes tried, only 401, 403 and
        // 555 get their own errors.
        for (code in intArrayOf(0, 404, 500, 503)) {
            val error = errorFor(code)
            assertTrue("$code", error is NetworkError)
        }
    }
}
