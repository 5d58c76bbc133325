/*
 * Calls the mobile API's user endpoint on the test server three times. With the right credentials
 * it answers 200 and the parsed login matches; with a wrong password, and again after the
 * credentials are cleared, it answers 401. A new RetrofitHelper is built for each call, and
 * runBlocking runs the suspend calls on the test thread.
 */
package com.almenix.mightycall.network

import com.almenix.mightycall.network.json.UserParser
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.almenix.mightycall.ServerTestBase
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The mobile API is signed with the stored credentials; without them, or with a wrong password, it answers 401. */
@RunWith(RobolectricTestRunner::class)
class MobileApiAuthTest : ServerTestBase() {

    @Test
    fun theStoredCredentialsSignTheMobileApi() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        AuthProvider.setMobileApiAuthType(app, AuthProvider.AuthType.Basic)
        AuthProvider.setUserCredentials(app, "demo@example.com", "Demo-pass-1")
        val signed = RetrofitHelper().privateAPI.getUser()
        assertEquals(200, signed.code())
        assertEquals("demo@example.com", UserParser().parse(JSONObject(signed.body()!!.string())).login)

        AuthProvider.setUserCredentials(app, "demo@example.com", "not-the-password")
        assertEquals(401, RetrofitHelper().privateAPI.getUser().code())

        AuthProvider.clear(app)
        assertEquals(401, RetrofitHelper().privateAPI.getUser().code())
    }
}
