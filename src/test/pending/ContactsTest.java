package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;

import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.network.AuthProvider;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.contacts.ABContactsFragment;
import com.almenix.mightycall.ui.contacts.ContactsActivity;
import com.almenix.mightycall.ui.contacts.MCContactsFragment;
import com.almenix.mightycall.ui.contacts.TeamContactsFragment;
import com.almenix.mightycall.ui.contacts.new_.ContactAddActivity;
import com.almenix.mightycall.ui.contacts.new_.ContactViewActivity;
import com.almenix.mightycall.ui.login.LoginActivity;
import com.almenix.mightycall.ui.login.LoginViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import stubs.server.StandInServer;

/** The contacts jobs, each from the main screen's contacts tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private static StandInServer server;

    @Rule
    public final ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule();

    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(0);
        System.setProperty("mightycall.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws IOException {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginViewModel model = login.getViewModel();
        model.setLogin("demo@example.com");
        model.setPassword("Demo-pass-1");
        model.doLogin(login, false);
        for (int i = 0; i < 100 && MightyCallApplication.getInstance().getUser() == null; i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
    }

    @Test
    public void theTabListsClientsTeamAndAddressBookAndSearchesThem() {
        DeviceContacts device = DeviceContacts.install();
        device.add("Nina", "Park", "+12125550161");
        MainActivity main = openContactsTab();
        List<String> clients = ScreenText.of(page(main, MCContactsFragment.class).requireView());
        assertTrue(clients.containsAll(List.of("Olivia", "Brooks", "Marcus", "Hale", "Priya", "Shah")));

        search(main, "shah");
        clients = ScreenText.of(page(main, MCContactsFragment.class).requireView());
        assertTrue(clients.contains("Priya"));
        assertFalse(clients.contains("Olivia"));
        search(main, "");

        TabLayout tabs = main.findViewById(R.id.contacts_tabs);
        tabs.getTabAt(2).select();
        ScreenText.settle(Duration.ofMillis(500));
        List<String> team = ScreenText.of(page(main, TeamContactsFragment.class).requireView());
        assertTrue(team.containsAll(List.of("Sam Carter", "#102", "Lee Nguyen", "#103")));
        assertFalse(team.contains("Dana Miller"));

        // The address book asks for the contacts permission, then lists the device's contacts.
        tabs.getTabAt(1).select();
        ScreenText.settle(Duration.ofMillis(500));
        ABContactsFragment book = page(main, ABContactsFragment.class);
        assertEquals(View.VISIBLE, book.requireView().findViewById(R.id.contacts_access_layout).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        book.onResume();
        ScreenText.settle(Duration.ofSeconds(2));
        assertTrue(ScreenText.of(book.requireView()).containsAll(List.of("Nina", "Park")));
        search(main, "2125550161");
        assertTrue(ScreenText.of(book.requireView()).contains("Park"));
    }

    @Test
    public void aContactShowsItsHistoryCallsTextsEmailsAndPinsAShortcut() {
        MainActivity main = openContactsTab();
        clickRow(page(main, MCContactsFragment.class).requireView(), "Olivia");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("c-1", open.getStringExtra("contact_id"));
        ContactViewActivity view = Robolectric.buildActivity(ContactViewActivity.class, open).setup().get();
        ScreenText.settle(Duration.ofSeconds(2));
        compose.onNode(FindersKt.hasText(compose, "Olivia Brooks")).assertExists();

        // The history: the contact's journal from the server, for its phone number.
        click(byDescription("contact_button_history"));
        ScreenText.settle(Duration.ofSeconds(1));
        assertTrue(server.state().requests.stream().anyMatch(r -> r.path().contains("journal") && r.query() != null && r.query().contains("12125550142")));
        view.onBackPressed();

        click(byDescription("contact_button_email"));
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("olivia@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(byDescription("contact_button_compose"));
        assertNotNull(shadowOf(main).getNextStartedActivity());

        click(byTag("appbar_options_button"));
        click(byTag("menu_shortcut_item"));
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals("c-1", shortcuts.getPinnedShortcuts().get(0).getId());

        click(byDescription("contact_button_call"));
        ScreenText.settle(Duration.ofMillis(500));
        assertTrue(view.isFinishing());
        assertTrue(ScreenText.of(main.getWindow().getDecorView()).stream().anyMatch(t -> t.replaceAll("\\D", "").equals("12125550142")));
    }

    @Test
    public void aNewContactIsSavedListedEditedAndDeleted() {
        MainActivity main = openContactsTab();
        Toolbar toolbar = main.findViewById(R.id.contacts_fragment_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_contact, 0);
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type("input First name", "Nora");
        type("input Last name", "Quinn");
        type("input Phone", "+12125550177");
        click(byTag("button_save"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject nora = serverContact("Nora");
        assertNotNull(nora);
        assertTrue(add.isFinishing());
        assertTrue(ScreenText.of(page(main, MCContactsFragment.class).requireView()).contains("Quinn"));

        // The card opened after the save: edit the last name, then delete the contact.
        Intent open = shadowOf(add).getNextStartedActivity();
        ContactViewActivity view = Robolectric.buildActivity(ContactViewActivity.class, open).setup().get();
        click(byTag("appbar_options_button"));
        compose.onNode(FindersKt.hasText(compose, app.getString(R.string.edit))).performClick();
        TextActionsKt.performTextClearance(byDescription("input Last name"));
        type("input Last name", "Reyes");
        click(byTag("button_save"));
        ScreenText.settle(Duration.ofSeconds(2));
        assertEquals("Reyes", serverContact("Nora").get("lastName").getAsString());
        assertTrue(ScreenText.of(page(main, MCContactsFragment.class).requireView()).contains("Reyes"));

        view = Robolectric.buildActivity(ContactViewActivity.class, open).setup().get();
        click(byTag("appbar_options_button"));
        click(byTag("menu_delete_item"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenText.settle(Duration.ofSeconds(2));
        assertEquals("deleted", serverContact("Nora").get("state").getAsString());
        assertFalse(ScreenText.of(page(main, MCContactsFragment.class).requireView()).contains("Reyes"));
    }

    @Test
    public void theAddShortcutOpensTheFormOnlyWithStoredCredentials() {
        Intent fromShortcut = new Intent(app, ContactAddActivity.class).putExtra("Contacts.ADD_CONTACT_FROM_SHORTCUT", true);
        assertFalse(Robolectric.buildActivity(ContactAddActivity.class, fromShortcut).setup().get().isFinishing());
        AuthProvider.INSTANCE.clear(app);
        assertTrue(Robolectric.buildActivity(ContactAddActivity.class, fromShortcut).setup().get().isFinishing());
    }

    @Test
    public void turningSyncOnCreatesTheAccountAndWritesTheContactsToTheDevice() {
        DeviceContacts device = DeviceContacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = openContactsTab();
        page(main, MCContactsFragment.class).requireView().findViewById(R.id.sync_history_button).performClick();
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);

        MightyCallApplication.getInstance().contactsManager.performUpdate();
        ScreenText.settle(Duration.ofSeconds(12));
        String call = app.getString(R.string.additional_mobile, app.getPackageName());
        String sms = app.getString(R.string.additional_sms, app.getPackageName());
        assertEquals(3, device.rowsOfType(call).size());
        assertEquals(3, device.rowsOfType(sms).size());
    }

    @Test
    public void duringACallThePickerHandsTheChosenNumberToTheTransfer() {
        MainActivity main = openContactsTab();
        Intent pick = new Intent(main, ContactsActivity.class).putExtra("FROM_CALL_TRANSFER", true);
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        ScreenText.settle(Duration.ofSeconds(1));
        clickRow(page(picker, MCContactsFragment.class).requireView(), "Marcus");
        assertEquals("13105550177", CallStateManager.INSTANCE.getTransferNumber().replaceAll("\\D", ""));
        assertTrue(picker.isFinishing());
    }

    private MainActivity openContactsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenText.settle(Duration.ofMillis(500));
        ScreenText.click(main.bind.compMenu, "id_bottom_menu_contacts");
        ScreenText.settle(Duration.ofSeconds(3));
        return main;
    }

    private static <T extends Fragment> T page(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && child.getView() != null) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void search(MainActivity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.contacts_fragment_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.contacts_search).getActionView()).setQuery(query, false);
        ScreenText.settle(Duration.ofMillis(500));
    }

    /** Taps the list row that shows this text. */
    private static void clickRow(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        ScreenText.settle(Duration.ofMillis(500));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject serverContact(String firstName) {
        for (JsonElement e : server.state().array("contacts")) {
            if (e.getAsJsonObject().get("firstName").isJsonPrimitive() && firstName.equals(e.getAsJsonObject().get("firstName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private SemanticsNodeInteraction byDescription(String description) {
        return compose.onNode(FindersKt.hasContentDescription(compose, description), false);
    }

    private SemanticsNodeInteraction byTag(String tag) {
        return compose.onNode(FindersKt.hasTestTag(compose, tag), false);
    }

    private void click(SemanticsNodeInteraction node) {
        ActionsKt.performClick(node);
        compose.waitForIdle();
    }

    private void type(String field, String text) {
        TextActionsKt.performTextInput(byDescription(field), text);
        compose.waitForIdle();
    }
}
