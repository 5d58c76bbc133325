package com.almenix.mightycall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.compose.ui.platform.AndroidUiDispatcher;
import androidx.startup.InitializationProvider;

import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.network.api.CRMApi;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.routing.Router;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** What a device gives the program as it starts and Robolectric does not. Tests call it first. */
public final class Device {
    private Device() { }

    public static void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's startup provider (WorkManager, process lifecycle) runs as the app starts;
        // Robolectric installs no manifest providers.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The host is online: its default network reaches the internet.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The host's credential service never answers; without it the credential calls fail at
        // once, as on a device with no credential provider.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // Each test is a new process, but Robolectric keeps static fields from test to test: the
        // API singletons are pointed at this test's application, and runs left open by an earlier
        // test (whose answers never come) are closed.
        for (Object api : new Object[] {CRMApi.getInstance(), MobileAPI.getInstance()}) {
            set(api, "context", app);
        }
        set(CRMApi.getInstance(), "getTokenInProgress", false);
        set(CRMApi.getInstance(), "refreshTokenInProgress", false);
        set(ContactsManager.class, "working", false);
        // The journal tab an earlier test's Router kept belongs to that test's activity.
        set(Router.INSTANCE, "journalFragment", new SoftReference<>(null));
        // Robolectric ends each test with Application.onTerminate (a device never calls it), which
        // stops the mobile API's queue: the next test's process starts it anew.
        MobileAPI.getInstance().getRequestQueue().start();
        // Compose's one main-thread dispatcher (it applies the global snapshot's changes) waits for
        // a message it posted to an earlier test's main looper, which Robolectric dropped: it posts anew.
        CoroutineDispatcher ui = (CoroutineDispatcher) AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
        set(ui, "scheduledTrampolineDispatch", false);
        set(ui, "scheduledFrameDispatch", false);
        ui.dispatch(EmptyCoroutineContext.INSTANCE, () -> { });
    }

    private static void set(Object owner, String name, Object value) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
