package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.components.journal.textInputComp.TextInputComp;
import com.almenix.mightycall.ui.journal.JournalRequestActivity;
import com.almenix.mightycall.ui.journal.TimeToUpgradeActivity;
import com.almenix.mightycall.ui.message.NewMessageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A new text: a typed number, its new thread, the text and an image sent from the business number; the limits. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest extends ServerTestBase {

    @Test
    public void theLimitsStayInForce() {
        // Texts over the plan's limit are not sent; without MMS in the plan an attachment offers the upgrade.
        server.state().store.getAsJsonObject("messageLimits").addProperty("sms", 1);
        server.state().store.getAsJsonObject("messageLimits").addProperty("mms", 0);
        JournalScreens.signIn();
        JournalRequestActivity card = JournalCardTest.openCard(JournalScreens.openJournal(JournalScreens.openMain()),
                "+1 212-555-0142", null);
        ScreenText.settle(Duration.ofSeconds(1));
        int before = server.state().array("journal").size();
        card.sendMessage("Over the limit", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals(before, server.state().array("journal").size());

        addImage(card);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenText.settle(Duration.ofMillis(200));
        assertTrue(JournalCardTest.started(TimeToUpgradeActivity.class));
    }

    /** The reply field's "add a picture" action. */
    private static void addImage(JournalRequestActivity card) {
        try {
            java.lang.reflect.Method add = JournalRequestActivity.class.getDeclaredMethod("onAddAttachment", boolean.class);
            add.setAccessible(true);
            add.invoke(card, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject sentTo(String number, String text) {
        return server.state().array("journal").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> text.equals(o.has("text") ? o.get("text").getAsString() : null)
                        && number.equals(o.getAsJsonObject("client").get("address").getAsString()))
                .findFirst().orElseThrow(() -> new AssertionError("nothing sent to " + number + " in " + server.state().requests));
    }
}
