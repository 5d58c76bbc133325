/*
 * Drives the contacts screens end to end under Robolectric, each test signed in first and most of
 * them starting on the main screen's contacts tab. Robolectric launches no started activity on its
 * own, so each started intent is taken from the shadows and built into a screen by hand before the
 * next step. Views are reached through fragments found by class and list rows found by their text;
 * Compose screens are reached through the empty rule's nodes, by tag, text or content description.
 * Results are checked both on screen and in the server's state: its stored contacts and the
 * requests it recorded.
 */
package com.almenix.mightycall

import android.Manifest
import android.accounts.AccountManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.contacts.ABContactsFragment
import com.almenix.mightycall.ui.contacts.ContactsActivity
import com.almenix.mightycall.ui.contacts.MCContactsFragment
import com.almenix.mightycall.ui.contacts.TeamContactsFragment
import com.almenix.mightycall.ui.contacts.new_.ContactAddActivity
import com.almenix.mightycall.ui.contacts.new_.ContactViewActivity
import com.almenix.mightycall.ui.settings.SyncContactsActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The contacts jobs, each from the main screen's contacts tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactsTest : ServerTestBase() {

    /**
     * An empty rule starts no activity; it reads the Compose content of the screens the tests
     * build themselves.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        Device.signIn()
    }

    @Test
    fun theTabListsClientsTeamAndAddressBookAndSearchesThem() {
        // The device contact is added before the tab opens, so the address book has a row to list
        // once access is allowed.
        DeviceContacts.install().add("Nina", "Park", "+12125550161")
        val main = openContactsTab()
        assertTrue(texts(main, MCContactsFragment::class.java).containsAll(listOf("Olivia", "Brooks", "Marcus", "Hale", "Priya", "Shah")))

        // A surname query keeps only its contact and drops the others; the empty query afterwards
        // restores the full list before the tabs change.
        search(main, "Shah")
        assertTrue("Priya" in texts(main, MCContactsFragment::class.java))
        assertFalse("Olivia" in texts(main, MCContactsFragment::class.java))
        search(main, "")

        val tabs = main.findViewById<TabLayout>(R.id.contacts_tabs)
        // Tab 2 is the team list and tab 1 the address book; each switch is settled so the page's
        // fragment has its view.
        tabs.getTabAt(2)!!.select()
        ScreenText.settle(Duration.ofMillis(500))
        val team = texts(main, TeamContactsFragment::class.java)
        // Team rows show each member's name and, as separate text, the extension.
        assertTrue(team.containsAll(listOf("Sam Carter", "#102", "Lee Nguyen", "#103")))
        assertFalse("Dana Miller" in team)

        // The address book asks for the contacts permission first, then lists the device's contacts.
        tabs.getTabAt(1)!!.select()
        ScreenText.settle(Duration.ofMillis(500))
        val book = page(main, ABContactsFragment::class.java)
        // Without the permission, the page shows its access panel. The grant alone does not
        // refresh it, so onResume is called by hand and the load is given two seconds.
        assertEquals(View.VISIBLE, book.requireView().findViewById<View>(R.id.contacts_access_layout).visibility)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        book.onResume()
        ScreenText.settle(Duration.ofSeconds(2))
        assertTrue(texts(main, ABContactsFragment::class.java).containsAll(listOf("Nina", "Park")))
        // The lower-case query still finds the contact, so the address book search ignores case.
        search(main, "nina")
        assertTrue("Park" in texts(main, ABContactsFragment::class.java))
    }

    @Test
    fun aContactShowsItsHistoryCallsTextsEmailsAndPinsAShortcut() {
        val main = openContactsTab()
        // Tapping the row starts the contact card with the server contact's id as an extra, and
        // the card is built from that intent.
        clickRow(page(main, MCContactsFragment::class.java).requireView(), "Olivia")
        val open = shadowOf(main).nextStartedActivity
        assertEquals("c-1", open.getStringExtra("contact_id"))
        val view = Robolectric.buildActivity(ContactViewActivity::class.java, open).setup().get()
        ScreenText.settle(Duration.ofSeconds(2))
        compose.onNodeWithText("Olivia Brooks").assertExists()

        // The history: the contact's journal, asked of the server by the contact's phone number.
        compose.onNodeWithContentDescription("contact_button_history").performClick()
        ScreenText.settle(Duration.ofSeconds(1))
        // Passes only if the history asked the server's journal with the contact's phone digits in
        // the query.
        assertTrue(server.state().requests.any { it.path().contains("journal") && (it.query() ?: "").contains("12125550142") })
        view.onBackPressed()

        compose.onNodeWithContentDescription("contact_button_email").performClick()
        // The email button starts a chooser, whose wrapped intent carries the address list.
        val email = shadowOf(view).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("olivia@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        compose.onNodeWithContentDescription("contact_button_compose").performClick()
        // Only checks that some screen was started for composing a message.
        assertNotNull(shadowOf(main).nextStartedActivity)

        compose.onNodeWithTag("appbar_options_button").performClick()
        compose.onNodeWithTag("menu_shortcut_item").performClick()
        // The pinned shortcut's id is the contact id, and its intent is what opens the card again
        // at the end.
        assertEquals("c-1", app.getSystemService(ShortcutManager::class.java).pinnedShortcuts[0].id)

        compose.onNodeWithContentDescription("contact_button_call").performClick()
        ScreenText.settle(Duration.ofMillis(500))
        // Calling finishes the card. The number field is matched by its digits only, so any
        // formatting the dialpad adds does not matter.
        assertTrue(view.isFinishing)
        // The dialpad's number field holds the contact's number.
        compose.onAllNodes(SemanticsMatcher("the dialled number") {
            it.config.getOrNull(SemanticsProperties.EditableText)?.text?.filter(Char::isDigit) == "12125550142"
        }).onFirst().assertExists()

        // The pinned shortcut opens the main screen, which opens the card.
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts[0].intent
        // A main screen built from the shortcut's intent starts the card for the same contact,
        // checked by class name and id.
        val card = shadowOf(Robolectric.buildActivity(MainActivity::class.java, pinned).setup().get()).nextStartedActivity
        assertEquals(ContactViewActivity::class.java.name, card.component!!.className)
        assertEquals("c-1", card.getStringExtra("contact_id"))
    }

    @Test
    fun aNewContactIsSavedListedEditedAndDeleted() {
        val main = openContactsTab()
        // The toolbar's add action is fired through its menu directly, as a tap on it would.
        main.findViewById<Toolbar>(R.id.contacts_fragment_toolbar).menu.performIdentifierAction(R.id.action_add_contact, 0)
        val addScreen = Robolectric.buildActivity(ContactAddActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val add = addScreen.get()
        compose.onNodeWithContentDescription("input First name").performTextInput("Nora")
        compose.onNodeWithContentDescription("input Last name").performTextInput("Quinn")
        compose.onNodeWithContentDescription("input Phone").performTextInput("+12125550177")
        compose.onNodeWithContentDescription("input Email").performTextInput("nora@example.org")
        // Save asks for confirmation in a dialog, and the server is checked only after confirm
        // taps its positive button.
        compose.onNodeWithTag("button_save").performClick()
        confirm()
        ScreenText.settle(Duration.ofSeconds(2))
        // The server keeps a contact's phone and email as separate entries of its channels array.
        val channels = serverContact("Nora")!!.getAsJsonArray("channels").map { it.asJsonObject }
        assertTrue(channels.any { it.get("phone")?.asString == "+12125550177" })
        assertTrue(channels.any { it.get("email")?.asString == "nora@example.org" })
        assertTrue(add.isFinishing)
        assertTrue("Quinn" in texts(main, MCContactsFragment::class.java))
        // The form is taken down through its lifecycle before the card it started is built.
        addScreen.pause().stop().destroy()

        // The card the save opens: edit the last name, then delete the contact.
        val open = shadowOf(add).nextStartedActivity
        val card = Robolectric.buildActivity(ContactViewActivity::class.java, open).setup()
        compose.onNodeWithTag("appbar_options_button").performClick()
        compose.onNodeWithText(app.getString(R.string.edit)).performClick()
        // Replacement clears the last name the form was filled with before typing the new one.
        compose.onNodeWithContentDescription("input Last name").performTextReplacement("Reyes")
        compose.onNodeWithTag("button_save").performClick()
        ScreenText.settle(Duration.ofSeconds(2))
        assertEquals("Reyes", serverContact("Nora")!!.get("lastName").asString)
        assertTrue("Reyes" in texts(main, MCContactsFragment::class.java))
        assertTrue(card.get().isFinishing)
        card.pause().stop().destroy()

        // A fresh card is built from the same intent, since the previous one finished after the
        // edit.
        Robolectric.buildActivity(ContactViewActivity::class.java, open).setup()
        compose.onNodeWithTag("appbar_options_button").performClick()
        compose.onNodeWithTag("menu_delete_item").performClick()
        confirm()
        ScreenText.settle(Duration.ofSeconds(2))
        // A deleted contact stays in the server's list with state deleted, so serverContact still
        // finds it while the screen list no longer shows it.
        assertEquals("deleted", serverContact("Nora")!!.get("state").asString)
        assertFalse("Reyes" in texts(main, MCContactsFragment::class.java))
    }

    @Test
    fun atTheLimitTheAddButtonTellsOfTheLimitInsteadOfOpeningTheForm() {
        // With the limit equal to the three contacts loaded, the limit is already reached when the
        // tab opens.
        server.state().store.addProperty("contactsLimit", 3)
        val main = openContactsTab()
        main.findViewById<Toolbar>(R.id.contacts_fragment_toolbar).menu.performIdentifierAction(R.id.action_add_contact, 0)
        // Every started activity is drained until none is left, and none may be the add form; the
        // dialog shown instead must hold the limit message.
        assertFalse(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == ContactAddActivity::class.java.name })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.limits_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theAddShortcutOpensTheFormOnlyWithStoredCredentials() {
        // The extra marks the form as opened from the add shortcut. The same intent is built
        // twice: first with the signed-in credentials, then after they are cleared.
        val fromShortcut = Intent(app, ContactAddActivity::class.java).putExtra("Contacts.ADD_CONTACT_FROM_SHORTCUT", true)
        assertFalse(Robolectric.buildActivity(ContactAddActivity::class.java, fromShortcut).setup().get().isFinishing)
        AuthProvider.clear(app)
        // Without stored credentials, the form finishes as it opens.
        assertTrue(Robolectric.buildActivity(ContactAddActivity::class.java, fromShortcut).setup().get().isFinishing)
    }

    @Test
    fun turningSyncOnCreatesTheAccountAndWritesTheContactsToTheDevice() {
        val device = DeviceContacts.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        openContactsTab()
        // The list's sync banner stays hidden (Preferences.isSyncBannerHidden): sync is turned on in Settings.
        val settings = Robolectric.buildActivity(SyncContactsActivity::class.java).setup().get()
        // Tapping the switch in the settings screen must create exactly one account of the app's
        // account type.
        settings.findViewById<View>(R.id.sync_contacts_show_switch).performClick()
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).size)

        // The next update of the contacts (the app runs one on each return to the foreground) syncs them.
        MightyCallApplication.getInstance().contactsManager.performUpdate()
        // Twelve seconds let the sync write its rows. Each of the three server contacts gets one
        // row of each of the two mime types built from the package name.
        ScreenText.settle(Duration.ofSeconds(12))
        assertEquals(3, device.rowsOfType(app.getString(R.string.additional_mobile, app.packageName)).size)
        assertEquals(3, device.rowsOfType(app.getString(R.string.additional_sms, app.packageName)).size)
    }

    @Test
    fun duringACallThePickerHandsTheChosenNumberToTheTransfer() {
        openContactsTab()
        // The extra opens the contacts list as a picker for a call transfer rather than for
        // browsing.
        val pick = Intent(app, ContactsActivity::class.java).putExtra("FROM_CALL_TRANSFER", true)
        val picker = Robolectric.buildActivity(ContactsActivity::class.java, pick).setup().get()
        ScreenText.settle(Duration.ofSeconds(1))
        clickRow(page(picker, MCContactsFragment::class.java).requireView(), "Marcus")
        // Picking a contact stores its number as the transfer number and closes the picker; only
        // the digits are compared.
        assertEquals("13105550177", CallStateManager.getTransferNumber().filter(Char::isDigit))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun inThePickerATeamLetterHeaderIsNoMemberToTransferTo() {
        openContactsTab()
        MightyCallApplication.getInstance().storeUserDialOption("2")
        val pick = Intent(app, ContactsActivity::class.java).putExtra("FROM_CALL_TRANSFER", true)
        val picker = Robolectric.buildActivity(ContactsActivity::class.java, pick).setup().get()
        ScreenText.settle(Duration.ofSeconds(1))
        picker.findViewById<TabLayout>(R.id.contacts_tabs).getTabAt(2)!!.select()
        ScreenText.settle(Duration.ofMillis(500))
        val list = page(picker, TeamContactsFragment::class.java).requireView().findViewById<ListView>(R.id.contacts_list_view)
        // Row 0 is the letter "C" over Sam Carter (extension 102): tapping it picks no one.
        list.performItemClick(list.getChildAt(0), 0, 0)
        ScreenText.settle(Duration.ofMillis(500))
        assertFalse(picker.isFinishing)
        // Row 1 is the member under that header: clicking it stores the extension as the transfer
        // number and closes the picker.
        list.performItemClick(list.getChildAt(1), 1, 0)
        ScreenText.settle(Duration.ofMillis(500))
        assertEquals("102", CallStateManager.getTransferNumber().filter(Char::isDigit))
        assertTrue(picker.isFinishing)
    }

    private fun openContactsTab(): MainActivity {
        // The main screen is built and settled before its bottom menu item is clicked by its test
        // id, then given three seconds to load the contacts.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenText.settle(Duration.ofMillis(500))
        ScreenText.click(main.bind.compMenu, "id_bottom_menu_contacts")
        ScreenText.settle(Duration.ofSeconds(3))
        return main
    }

    /**
     * Looks in the activity's fragments and one level of their children, taking the first of the
     * type whose view exists; first throws if no such page is shown.
     */
    private fun <T : Fragment> page(activity: FragmentActivity, type: Class<T>): T {
        val all = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        return type.cast(all.first { type.isInstance(it) && it.view != null })
    }

    /**
     * Collects the texts ScreenText finds under the page's view.
     */
    private fun texts(activity: FragmentActivity, type: Class<out Fragment>) = ScreenText.of(page(activity, type).requireView())

    private fun search(main: MainActivity, query: String) {
        val toolbar = main.findViewById<Toolbar>(R.id.contacts_fragment_toolbar)
        (toolbar.menu.findItem(R.id.contacts_search).actionView as SearchView).setQuery(query, false)
        ScreenText.settle(Duration.ofMillis(500))
    }

    /** Taps the list row that shows this text. */
    private fun clickRow(root: View, text: String) {
        // find searches depth-first for the exact text, and the climb stops at the RecyclerView's
        // direct child, which is the row itself. A missing text fails on !!, and a text outside
        // any RecyclerView fails the cast once the climb leaves the view tree.
        var row: View = find(root, text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        ScreenText.settle(Duration.ofMillis(500))
    }

    private fun find(view: View, text: String): View? {
        // Child order decides which match wins when the text appears more than once.
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /** Taps the positive button of the dialog shown last (the screens' AppCompat dialogs). */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Only primitive firstName values are compared, so a contact whose first name is JSON null or
     * absent is skipped; returns null when none matches.
     */
    private fun serverContact(firstName: String): JsonObject? =
        server.state().array("contacts").map { it.asJsonObject }
            .firstOrNull { it.get("firstName")?.takeIf { f -> f.isJsonPrimitive }?.asString == firstName }
}
