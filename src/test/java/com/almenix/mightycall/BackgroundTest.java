/*
 * Robolectric tests of background behaviour. Connectivity and Bluetooth broadcasts must turn into
 * EventBus events, and teammate statuses must arrive over the realtime WebSocket engine. Removing
 * the task must clear call notifications, and a signed-in start may reach only localhost. The test
 * instance subscribes itself to EventBus before each test, collecting each network and Bluetooth
 * event in delivery order so assertions compare exact sequences. It unregisters after each test.
 * teamList and teamDot locate the team page's list and read which drawable a teammate row's
 * presence dot was created from.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.almenix.mightycall.events.EventBluetoothState;
import com.almenix.mightycall.events.EventNetworkState;
import com.almenix.mightycall.managers.CallNotificationsManager;
import com.almenix.mightycall.managers.StatusManager;
import com.almenix.mightycall.network.NetworkManager;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.NetworkBannerState;
import com.almenix.mightycall.ui.contacts.TeamContactsFragment;
import com.almenix.mightycall.util.ApplicationStartupHelper;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.ably.lib.network.OkHttpWebSocketEngine;
import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.ConnectionState;

/** What the app does in the background: network and Bluetooth changes, teammate presence, a removed task, outside services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTestBase {
    /**
     * JUnit creates a new instance per test, so each test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void register() {
        // EventBus accepts the registration because of the @Subscribe methods below.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without unregistering, the bus would keep this instance and deliver later tests' events
        // to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventNetworkState event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(EventBluetoothState event) {
        events.add(event);
    }

    @Test
    public void losingTheNetworkTellsSipAndTheMainScreenShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Device.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ScreenText.settle(Duration.ofSeconds(1));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // No active network, with both Wi-Fi and mobile reported disconnected, so every
        // connectivity query reads offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // The connectivity broadcast is what makes the app re-check the network here.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ScreenText.settle(Duration.ofMillis(200));

        // Exactly one offline event is expected; a duplicate or an online event fails the
        // equality.
        assertEquals(List.of(new EventNetworkState(false)), events);
        // The same loss must also reach the SIP manager and the network banner state.
        assertFalse(MightyCallApplication.getInstance().getSIPManager().isNetworkAvailable());
        assertEquals(NetworkBannerState.DISCONNECTED, NetworkManager.INSTANCE.getNetworkBanner().getValue());
        // Pausing and resuming the main screen must show the no-connection toast. The long settle
        // gives it time to appear.
        main.pause().resume();
        ScreenText.settle(Duration.ofMillis(3500));
        assertTrue(ScreenText.of(ShadowToast.getLatestToast().getView()).contains(app.getString(R.string.no_internet_connection_message)));
    }

    @Test
    public void aBluetoothDeviceConnectingAndLeavingIsPosted() {
        Application app = RuntimeEnvironment.getApplication();
        // Two broadcasts carry no device extra, yet connected then disconnected must be posted in
        // that order.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ScreenText.settle(Duration.ofMillis(100));
        assertEquals(List.of(new EventBluetoothState(true), new EventBluetoothState(false)), events);
    }

    @Test
    public void teammatePresenceFollowsTheRealtimeServiceUntilSignOut() {
        // Set on the server's user before sign-in, so the signed-in user carries it.
        server.state().user().addProperty("ablyPresenceChannelGranularity", 1);
        Device.signIn();
        // The app starts presence as it starts with a stored user.
        StatusManager status = MightyCallApplication.getInstance().statusManager;
        new ApplicationStartupHelper().asyncInitAbly(status, MightyCallApplication.getInstance().getUser());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the signed-in user is present on the global presence channel of the
        // WebSocket engine.
        JournalScreens.await(() -> OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));
        assertTrue(OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));

        // One status message on the tenant channel carries two users, and each must land in the
        // status manager.
        OkHttpWebSocketEngine.publish("tenant:tenant-1", "status", "{\"users\":[{\"user_id\":\"u-1003\",\"status\":\"dnd\"},{\"user_id\":\"u-1002\",\"status\":\"busy\"}]}");
        // Only the first user is awaited. The second is in the same message, so it is asserted
        // right after.
        JournalScreens.await(() -> status.getStatusEmployee("u-1003") == StatusManager.Status.DND);
        assertEquals(StatusManager.Status.DND, status.getStatusEmployee("u-1003"));
        assertEquals(StatusManager.Status.BUSY, status.getStatusEmployee("u-1002"));

        // The team list shows each teammate's dot as published.
        ScreenText.click(main.bind.compMenu, "id_bottom_menu_contacts");
        ScreenText.settle(Duration.ofSeconds(1));
        ((TabLayout) main.findViewById(R.id.contacts_tabs)).getTabAt(2).select();
        // Waits until the team page's view and list exist and the expected teammate's row is
        // shown.
        JournalScreens.await(() -> teamList(main) != null && ScreenText.of(teamList(main)).contains("Lee Nguyen"));
        // Each row's dot must be the drawable for the status published above.
        assertEquals(R.drawable.busy_dnd, teamDot(main, "Lee Nguyen"));
        assertEquals(R.drawable.busy_online, teamDot(main, "Sam Carter"));

        // Signing out must take the user off the presence channel.
        Router.INSTANCE.logout(null);
        JournalScreens.await(() -> !OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));
        assertFalse(OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));
    }

    @Test
    public void signedInAgainTheTeammateStatusesComeOnANewConnection() throws Exception {
        server.state().user().addProperty("ablyPresenceChannelGranularity", 1);
        Device.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        JournalScreens.await(() -> OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));
        StatusManager status = MightyCallApplication.getInstance().statusManager;
        // Reads the private client field by reflection, keeping the first connection for the final
        // check.
        Field client = StatusManager.class.getDeclaredField("ablyClient");
        client.setAccessible(true);
        AblyRealtime first = (AblyRealtime) client.get(status);

        Router.INSTANCE.logout(null);
        JournalScreens.await(() -> !OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));
        // Signing in again and building a new main screen must start presence anew.
        Device.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        JournalScreens.await(() -> OkHttpWebSocketEngine.presence("uns_global").contains("u-1001"));
        // A status that arrives after the second sign-in shows that the new connection is
        // subscribed.
        OkHttpWebSocketEngine.publish("tenant:tenant-1", "status", "{\"users\":[{\"user_id\":\"u-1002\",\"status\":\"dnd\"}]}");
        JournalScreens.await(() -> status.getStatusEmployee("u-1002") == StatusManager.Status.DND);
        assertEquals(StatusManager.Status.DND, status.getStatusEmployee("u-1002"));
        // The connection of the first sign-in is closed, not left open beside the new one.
        assertEquals(ConnectionState.closed, first.connection.state);
    }

    /** The team page's list: the clients page inflates the same layout, so the id alone may name its list. */
    private static ListView teamList(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // getView is null until the page's view is created, so such a page is skipped.
            if (page instanceof TeamContactsFragment && page.getView() != null) {
                return page.getView().findViewById(R.id.contacts_list_view);
            }
        }
        // Null while the team page has no view yet; the callers wait until a list is found.
        return null;
    }

    /** The resource of the presence dot in the teammate's row of the team list. */
    private static int teamDot(MainActivity main, String name) {
        ListView list = teamList(main);
        // Only rows currently laid out are children, so the name must be visible to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView shown = row.findViewById(R.id.name);
            if (shown != null && name.contentEquals(shown.getText())) {
                // getCreatedFromResId gives the resource id that the dot's background drawable was
                // loaded from.
                return shadowOf(row.findViewById(R.id.is_online).getBackground()).getCreatedFromResId();
            }
        }
        // A missing row fails the test with the teammate's name in the message.
        throw new AssertionError(name + " is not in the team list");
    }

    @Test
    public void removingTheTaskClearsTheCallNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        Device.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Finds the start intent of the service that handles task removal, so the service can be
        // built as the app started it.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> StopAppService.class.getName().equals(intent.getComponent().getClassName()))
                .findFirst().orElse(null);
        assertNotNull(started);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts both call notifications, so the test can show that the service cancels them.
        for (int id : new int[] {CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID, CallNotificationsManager.IN_CALL_NOTIFICATION_ID}) {
            notifications.notify(id, new NotificationCompat.Builder(app, "calls").setSmallIcon(R.drawable.new_icon).build());
        }
        // The user swipes the task away: the system tells the running service.
        Robolectric.buildService(StopAppService.class, started).create().startCommand(0, 1).get()
                .onTaskRemoved(new Intent(app, MainActivity.class));
        // No notification of any id may remain.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aSignedInStartCallsNoOutsideHost() {
        // Synchronized because the proxy selector can be consulted from network threads.
        List<URI> called = Collections.synchronizedList(new ArrayList<>());
        ProxySelector before = ProxySelector.getDefault();
        // Each connection that consults the default selector is recorded, then sent direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                called.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            Device.signIn();
            Robolectric.buildActivity(MainActivity.class).setup();
            ScreenText.settle(Duration.ofSeconds(3));
        } finally {
            // Restored in finally, so later tests keep the usual selector even if startup throws.
            ProxySelector.setDefault(before);
        }
        // At least one connection must have been seen, or the loop below would prove nothing.
        assertFalse(called.isEmpty());
        for (URI uri : called) {
            // The URI is the failure message, so an outside host is named when the check fails.
            assertEquals(uri.toString(), "localhost", uri.getHost());
        }
    }
}
