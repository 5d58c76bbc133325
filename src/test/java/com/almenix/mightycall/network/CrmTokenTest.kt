/*
 * Checks the CRM token cycle against the test server. Signing in with stored credentials exchanges
 * a web token for a CRM token, an update right after sends nothing, and once the token looks half
 * spent an update refreshes it. It also checks that auth() sends no exchange while offline and
 * makes it on the next call once the network has internet. Token requests are counted by their
 * path in the server's recorded requests.
 */
package com.almenix.mightycall.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.almenix.mightycall.models.models.journal.Team
import com.almenix.mightycall.network.api.CRMApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.almenix.mightycall.ServerTestBase
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The CRM token: a web token is exchanged for it, and it is refreshed once half its lifetime has passed, not before. */
@RunWith(RobolectricTestRunner::class)
class CrmTokenTest : ServerTestBase() {

    /**
     * Polls for up to ten seconds, draining the main looper every 20 ms so that callbacks posted
     * there run, then fails if the condition still doesn't hold.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    private fun tokenCalls() = server.state().requests.filter { it.path() == "/auth/token" }

    /** Signs in to the mobile API with the seed user and waits for the first CRM token. */
    private fun signedInCrm(): CRMApi {
        val app = RuntimeEnvironment.getApplication()
        AuthProvider.setMobileApiAuthType(app, AuthProvider.AuthType.Basic)
        AuthProvider.setUserCredentials(app, "demo@example.com", "Demo-pass-1")
        val crm = CRMApi.getInstance()
        crm.auth()
        waitFor { crm.isAuth }
        return crm
    }

    @Test
    fun theTokenIsExchangedAndRefreshedAfterHalfItsLifetime() {
        val app = RuntimeEnvironment.getApplication()
        val crm = signedInCrm()
        val first = crm.crmToken
        assertEquals("Bearer " + first.access_token, AuthProvider.getAuthHeader(app))
        // The first token call is the web token exchange; single() also fails if more than one was
        // sent.
        assertTrue(tokenCalls().single().body().contains("grant_type=web_token"))

        // Right after the exchange, an update must not call the server, so the count stays at one.
        crm.updateToken(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tokenCalls().size)

        // Moves the creation time back by half the lifetime, so the stored token sits at its
        // half-life and the next update sends a refresh_token grant.
        crm.storeCRMToken(first.apply { created_in -= expires_in / 2 })
        crm.updateToken(false)
        waitFor { crm.crmToken.access_token != first.access_token }
        assertTrue(tokenCalls().last().body().contains("grant_type=refresh_token"))

        var team: Team? = null
        // A CRM call made with the new token must still succeed and return agents.
        crm.getTeam({ team = it }, { })
        waitFor { team != null }
        assertNotEquals(0, team!!.getJournalAgentList()!!.size)
    }

    @Test
    fun anExchangeTriedOfflineIsMadeOnceOnlineAgain() {
        val app = RuntimeEnvironment.getApplication()
        val crm = signedInCrm()

        // Offline, with the web token kept and no CRM token: the exchange is not sent.
        crm.storeCRMToken(null)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Capabilities with no INTERNET flag make the active network count as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        crm.auth()
        // Still one token call: the offline auth() sent nothing.
        assertEquals(1, tokenCalls().size)

        // Online again, the next auth() exchanges the web token.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        crm.auth()
        waitFor { crm.isAuth }
        // The second token call is the exchange made once back online.
        assertEquals(2, tokenCalls().size)
    }
}
