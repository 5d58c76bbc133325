/*
 * Drives the app's launch flow in Robolectric. A first start of the main screen hands off to the
 * tour, the tour's close button leads to login and marks the tour passed, and a later start with
 * no user goes straight to login. The second test signs a user in and grants every declared
 * permission. It then moves between the dialpad, journal and contacts tabs with the bottom menu
 * and the keypad button, and after each step reads which fragment sits in the main container.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.contacts.ContactsFragment;
import com.almenix.mightycall.ui.dialpad.DialpadFragment;
import com.almenix.mightycall.ui.journal.JournalFragment;
import com.almenix.mightycall.ui.login.LoginActivity;
import com.almenix.mightycall.ui.tours.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The program's start: the tour on a first start, the tabs for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {
    @Test
    public void aFirstStartShowsTheTourAndItsCloseLeadsToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedActivity takes the oldest intent the application started, so each call
        // here reads the next hand-off in order; the tour intent is reused below to build the tour
        // screen as the system would.
        Intent tour = shadowOf(app).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());

        TourActivity shown = Robolectric.buildActivity(TourActivity.class, tour).setup().get();
        shown.findViewById(R.id.closeButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Closing the tour stores that it was passed; this flag is why the later start below goes
        // to login and not to the tour again.
        assertTrue(MightyCallApplication.getInstance().isTourPassed());

        // With the tour passed and still no user, the next start goes to the login screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserSwitchesBetweenTheTabs() throws PackageManager.NameNotFoundException {
        Device.signIn();
        // The user has granted every permission the app declares: no permissions overlay.
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest requests, read back through the package
        // manager, so the list follows the manifest.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets posted work run for half a second before the overlay and the tab are checked; each
        // tab switch below settles the same way.
        ScreenText.settle(Duration.ofMillis(500));
        assertEquals(View.GONE, main.bind.compPermissions.getVisibility());
        assertTrue(shownTab(main) instanceof DialpadFragment);

        ScreenText.click(main.bind.compMenu, "id_bottom_menu_journal");
        ScreenText.settle(Duration.ofMillis(500));
        assertTrue(shownTab(main) instanceof JournalFragment);

        ScreenText.click(main.bind.compMenu, "id_bottom_menu_contacts");
        ScreenText.settle(Duration.ofMillis(500));
        assertTrue(shownTab(main) instanceof ContactsFragment);

        main.bind.fabKeypad.performClick();
        ScreenText.settle(Duration.ofMillis(500));
        assertTrue(shownTab(main) instanceof DialpadFragment);
    }

    /**
     * The shown tab is whatever fragment the fragment manager holds in the main container view, or
     * null if none was added.
     */
    private static Fragment shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(main.bind.container.getId());
    }
}
