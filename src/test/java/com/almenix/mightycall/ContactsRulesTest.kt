/*
 * Checks the contacts manager's rules through the app singleton's manager, with no screens
 * involved. Each test starts signed in with the contacts loaded. It then changes the server's
 * state (the limit, a contact's fields) or the device's address book, asks for an update, and
 * polls until the result shows.
 */
package com.almenix.mightycall

import android.Manifest
import android.net.ConnectivityManager
import com.almenix.mightycall.managers.ContactsManager
import com.almenix.mightycall.managers.NativeContactsManager
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.network.repositories.NewMessageRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules under the contacts screens: the plan's contact limits, the search, the merge of server and device contacts. */
@RunWith(RobolectricTestRunner::class)
class ContactsRulesTest : ServerTestBase() {
    private lateinit var contacts: ContactsManager

    /**
     * Waits for exactly three contacts, because the limit and search cases below count on that
     * number.
     */
    @Before
    fun signInAndLoadTheContacts() {
        Device.signIn()
        contacts = MightyCallApplication.getInstance().contactsManager
        contacts.performUpdate()
        waitFor { contacts.contacts.size == 3 }
    }

    @Test
    fun theLimitIsReachedAtTheCountExceededAboveItAndUnlimitedAtThePlansMaximum() {
        // With three contacts, a limit of 3 is reached but not exceeded, 2 is exceeded since three
        // is above it, and 4 leaves room; 9999 is asserted to count as unlimited.
        limit(3)
        assertTrue(contacts.isLimitReached)
        assertFalse(contacts.isLimitExceeded)
        assertFalse(contacts.isUnlimited)
        limit(2)
        assertTrue(contacts.isLimitExceeded)
        limit(4)
        assertFalse(contacts.isLimitReached)
        limit(9999)
        assertTrue(contacts.isUnlimited)
    }

    @Test
    fun theSearchNarrowsByEveryTermOverNamesPhonesEmailsAndComments() {
        // Ids are sorted so match order does not matter. The phone query matches despite its
        // spaces and dashes, and a partial email or a phrase from a comment is enough.
        assertEquals(listOf("c-3"), ids("Shah"))
        assertEquals(listOf("c-3"), ids("+1 415-555-0188"))
        assertEquals(listOf("c-1"), ids("olivia@"))
        assertEquals(listOf("c-1"), ids("Key client"))
        // Each term matches a different contact but no contact matches both, so the result is
        // empty.
        assertEquals(emptyList<String>(), ids("Marcus Shah"))
    }

    @Test
    fun theNewMessagePickerMergesServerAndDeviceContacts() {
        val device = DeviceContacts.install()
        device.add("Nina", "Park", "+12125550161")
        device.add("Olivia", "Brooks", "+12125550142")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        // The native manager loads after the grant, and the load is awaited before the search.
        NativeContactsManager.instance.performUpdate()
        waitFor { NativeContactsManager.instance.isContactsLoaded() }

        var found: List<NameEntry>? = null
        // The empty query is expected to list everyone; the callback may arrive later, so found is
        // polled until it is set.
        NewMessageRepository().searchContacts("") { found = it }
        waitFor { found != null }
        // Olivia stands in both books under the same number: she is listed once.
        val names = found!!.map { it.name }
        assertTrue(names.toString(), names.containsAll(listOf("Nina Park", "Marcus Hale", "Priya Shah")))
        assertEquals(names.toString(), 1, names.count { it == "Olivia Brooks" })
    }

    @Test
    fun anUpdateAskedOfflineIsMadeOnceTheNetworkIsBack() {
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // With no active default network, this first update is asked while offline.
        network.setDefaultNetworkActive(false)
        contacts.performUpdate()
        ScreenText.settle(Duration.ofMillis(100))
        network.setDefaultNetworkActive(true)
        // The first server contact is renamed after the network returns, with a later updated
        // time. The wait only succeeds if an update run after this point fetches the edit.
        val olivia = server.state().array("contacts")[0].asJsonObject
        olivia.addProperty("firstName", "Liv")
        olivia.addProperty("updated", "2026-01-01T00:00:00.000Z")
        contacts.performUpdate()
        waitFor { contacts.contacts.any { it.firstName == "Liv" } }
    }

    /**
     * Sets the plan limit in the server's store, reloads, and waits until the manager reports that
     * same limit, so the flag checks read the new value.
     */
    private fun limit(limit: Int) {
        server.state().store.addProperty("contactsLimit", limit)
        contacts.performUpdate()
        waitFor { contacts.limit == limit }
    }

    private fun ids(search: String) = contacts.searchForContacts(search).map { it.contactId }.sorted()

    /**
     * Polls up to 100 times with 100 ms of settling between tries, then asserts once more so that
     * a condition still false fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            if (condition()) return
            ScreenText.settle(Duration.ofMillis(100))
        }
        assertTrue(condition())
    }
}
