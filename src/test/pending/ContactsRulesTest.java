package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.NativeContactsManager;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.models.types.NameEntry;
import com.almenix.mightycall.network.repositories.NewMessageRepository;
import com.almenix.mightycall.ui.login.LoginActivity;
import com.almenix.mightycall.ui.login.LoginViewModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.StandInServer;

/** The rules under the contacts screens: the plan's contact limits, the search, the merge of server and device contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {
    private static StandInServer server;
    private ContactsManager contacts;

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
    public void signInAndLoadTheContacts() throws IOException {
        server.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginViewModel model = login.getViewModel();
        model.setLogin("demo@example.com");
        model.setPassword("Demo-pass-1");
        model.doLogin(login, false);
        for (int i = 0; i < 100 && MightyCallApplication.getInstance().getUser() == null; i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
        contacts = MightyCallApplication.getInstance().contactsManager;
        contacts.performUpdate();
        for (int i = 0; i < 50 && contacts.getContacts().size() < 3; i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
    }

    @Test
    public void theLimitIsReachedAtTheCountExceededAboveItAndUnlimitedAtThePlansMaximum() {
        limit(3);
        assertTrue(contacts.isLimitReached());
        assertFalse(contacts.isLimitExceeded());
        assertFalse(contacts.isUnlimited());

        limit(2);
        assertTrue(contacts.isLimitExceeded());

        limit(4);
        assertFalse(contacts.isLimitReached());

        limit(9999);
        assertTrue(contacts.isUnlimited());
    }

    @Test
    public void theSearchNarrowsByEveryTermOverNamesPhonesEmailsAndComments() {
        assertEquals(List.of("c-3"), ids(contacts.searchForContacts("Shah")));
        assertEquals(List.of("c-3"), ids(contacts.searchForContacts("+1 415-555-0188")));
        assertEquals(List.of("c-1"), ids(contacts.searchForContacts("olivia@")));
        assertEquals(List.of("c-1"), ids(contacts.searchForContacts("Key client")));
        assertEquals(List.of(), ids(contacts.searchForContacts("Marcus Shah")));
    }

    @Test
    public void theNewMessagePickerMergesServerAndDeviceContacts() {
        DeviceContacts device = DeviceContacts.install();
        device.add("Nina", "Park", "+12125550161");
        device.add("Olivia", "Brooks", "+12125550142");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        NativeContactsManager.Companion.getInstance().performUpdate();
        ScreenText.settle(Duration.ofSeconds(1));

        List<List<NameEntry>> found = new ArrayList<>();
        NewMessageRepository repository = new NewMessageRepository();
        repository.searchContacts("", entries -> {
            found.add(entries);
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
        // Olivia stands in both books under the same number: she is listed once.
        List<String> names = found.get(0).stream().map(NameEntry::getName).collect(Collectors.toList());
        assertTrue(names.toString(), names.containsAll(List.of("Nina Park", "Marcus Hale", "Priya Shah")));
        assertEquals(names.toString(), 1, names.stream().filter("Olivia Brooks"::equals).count());
    }

    private void limit(int limit) {
        server.state().store.addProperty("contactsLimit", limit);
        contacts.performUpdate();
        for (int i = 0; i < 50 && contacts.getLimit() != limit; i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
    }

    private static List<String> ids(ArrayList<Contact> found) {
        return found.stream().map(Contact::getContactId).sorted().collect(Collectors.toList());
    }
}
