package com.almenix.mightycall.network.repositories

import android.os.Looper
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.models.models.configuration.Resellers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.almenix.mightycall.ServerTestBase
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The resellers list and a reseller's configuration come from the configuration server the raw configuration names. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationRepositoryTest : ServerTestBase() {

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    @Test
    fun theResellerConfigurationIsLoaded() {
        val repository = ConfigurationRepository()
        var resellers: Resellers? = null
        repository.loadResellers(PolicyManager.resellersConfigUrl, { resellers = it }, { })
        waitFor { resellers != null }
        val reseller = resellers!!.resellers!!.single()
        assertEquals("mightycall", reseller.name)

        var configuration: AppConfiguration? = null
        repository.getResellerConfiguration(reseller.address, { configuration = it }, { })
        waitFor { configuration != null }
        assertEquals(server.baseUrl() + "panel/mobileapi/", configuration!!.mobileApiUrls["production"])
    }
}
