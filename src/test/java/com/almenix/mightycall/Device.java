package com.almenix.mightycall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.compose.ui.platform.AndroidUiDispatcher;
import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.managers.ContactsHelper;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.network.api.CRMApi;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.preferences.PreferencesHelper;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.login.LoginActivity;
import com.almenix.mightycall.ui.login.LoginViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowServiceManager;

import kotlin.Lazy;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        // FileProvider keeps the folders of the first test's application.
        ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        // PreferencesHelper, ProfileManager (which stores the fetched user), ContactsHelper and
        // PhoneNumberHelper keep the first test's application (a lazy value): this test's instead.
        for (Object lazy : new Object[] {get(PreferencesHelper.class, "context$delegate"),
                get(ProfileManager.class, "application$delegate"), get(ContactsHelper.class, "application$delegate"),
                get(PhoneNumberHelper.class, "application$delegate")}) {
            if (((Lazy<?>) lazy).isInitialized()) {
                set(lazy, "_value", app);
            }
        }
        // Robolectric ends each test with Application.onTerminate (a device never calls it), which
        // stops the mobile API's queue: the next test's process starts it anew.
        MobileAPI.getInstance().getRequestQueue().start();
        // Compose's one main-thread dispatcher (it applies the global snapshot's changes) waits for
        // a message it posted to an earlier test's main looper, which Robolectric dropped: it posts anew.
        CoroutineDispatcher ui = (CoroutineDispatcher) AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
        set(ui, "scheduledTrampolineDispatch", false);
        set(ui, "scheduledFrameDispatch", false);
        // What an earlier test left queued there belongs to that test's ended process: it runs now,
        // and its failures end with it instead of crashing this test's process.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        try {
            ui.dispatch(EmptyCoroutineContext.INSTANCE, () -> { });
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    /**
     * Signs the seed account in through the login screen, as a user would, and waits until the user and the
     * users list are stored. The login screen, which opened the main screen and finished, is closed, and the
     * screens started so far are taken: later ones are the test's own.
     */
    public static void signIn() {
        // Each test is a new process: the configuration is fetched again at login.
        ConfigurationManager.INSTANCE.onConfigUpdated(null);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginViewModel model = screen.get().getViewModel();
        // As for a user, the login screen has the reseller configurations before the sign-in.
        await(() -> !model.getConfigurations().isEmpty());
        model.setLogin("demo@example.com");
        model.setPassword("Demo-pass-1");
        model.doLogin(screen.get(), false);
        // A signed-in user may sign in again: the login screen, finished as it opens the main screen, tells it is done.
        await(() -> screen.get().isFinishing() && MightyCallApplication.getInstance().getUser() != null
                && MightyCallApplication.getInstance().getUsers() != null);
        screen.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Lets replies and posted work arrive until the condition holds, at most 10 s. */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ScreenText.settle(Duration.ofMillis(100));
        }
    }

    private static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
