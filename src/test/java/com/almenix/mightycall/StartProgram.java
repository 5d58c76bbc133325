package com.almenix.mightycall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.almenix.mightycall.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start command (mvn -q -Pstart verify): runs the program under Robolectric beside the
 * stand-in server, launches its launcher activity with the real Application, prints what the screen
 * shows and saves a screenshot under target/start/. A first start, then a start with the stored
 * user of a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartProgram extends ServerTestBase {
    @BeforeClass
    public static void showServer() {
        System.out.println("Stand-in server: " + server.baseUrl());
    }

    @Test
    public void firstStart() throws IOException {
        Activity shown = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        show("first-start", shown);
    }

    @Test
    public void startWithStoredUser() throws IOException {
        // Sign in as a user would: the login screen's own view model, with the seed account.
        Device.signIn();
        // A returning user has granted the calls, contacts and notifications permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);

        Activity shown = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        show("stored-user", shown);
    }

    /** The launcher may hand over to another screen at once (tour, login); that one is shown. */
    private static Activity follow(Activity launched) {
        ScreenText.settle(Duration.ofSeconds(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (launched.isFinishing() && next != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity shown = Robolectric.buildActivity(type, next).setup().get();
                ScreenText.settle(Duration.ofSeconds(1));
                return shown;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return launched;
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        for (String text : ScreenText.of(root)) {
            System.out.println("  " + text);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
