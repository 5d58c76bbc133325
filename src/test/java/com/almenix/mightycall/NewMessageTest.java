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
import com.almenix.mightycall.ui.journal.JournalRequestActivity;
import com.almenix.mightycall.ui.journal.TimeToUpgradeActivity;
import com.almenix.mightycall.ui.message.NewMessageActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.server.StandInServer;

/** A new text: a typed number, its new thread, the text and an image sent from the business number; the limits. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.shared();
    }

    @Before
    public void resetServer() throws IOException {
        server.reset();
        Device.setUp();
    }

    @Test
    public void aTypedNumberOpensANewThreadThatSendsATextAndAnImage() throws IOException {
        JournalScreens.signIn();
        MainActivity main = JournalScreens.openMain();
        JournalScreens.openJournal(main);

        shadowOf(main).clickMenuItem(R.id.menu_item_new_message);
        ScreenText.settle(Duration.ofMillis(500));
        Intent open = shadowOf(main).getNextStartedActivity();
        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class, open).setup().get();

        compose.bind.newMessageTextInputComp.setText("4155550199");
        ScreenText.settle(Duration.ofSeconds(1));
        RecyclerView list = compose.bind.newMessageRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).findViewById(R.id.newMessageCreateSendButton).performClick();
        ScreenText.settle(Duration.ofSeconds(2));

        Intent thread = shadowOf(compose).getNextStartedActivityForResult().intent;
        JournalRequestActivity card = Robolectric.buildActivity(JournalRequestActivity.class, thread).setup().get();
        ScreenText.settle(Duration.ofSeconds(1));
        card.sendMessage("Your order is ready", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject text = sentTo("+14155550199", "Your order is ready");
        assertEquals("+12125550100", text.getAsJsonObject("businessNumber").get("number").getAsString());

        // An image picked for the reply goes out as an MMS attachment.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        addImage(card);
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(image));
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(image)));
        shadowOf(card).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
        ScreenText.settle(Duration.ofSeconds(2));
        card.sendMessage("The photo", card.getAttachments());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject mms = sentTo("+14155550199", "The photo");
        assertEquals("order.png", mms.getAsJsonArray("attachments").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void theLimitsStayInForce() {
        // Texts over the plan's limit are not sent; without MMS in the plan an attachment offers the upgrade.
        server.state().store.getAsJsonObject("messageLimits").addProperty("sms", 1);
        server.state().store.getAsJsonObject("messageLimits").addProperty("mms", 0);
        JournalScreens.signIn();
        JournalRequestActivity card = JournalCardTest.openCard(JournalScreens.openJournal(JournalScreens.openMain()),
                "(212) 555-0142", null);
        ScreenText.settle(Duration.ofSeconds(1));
        int before = server.state().array("journal").size();
        card.sendMessage("Over the limit", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals(before, server.state().array("journal").size());

        addImage(card);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(TimeToUpgradeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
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
                .findFirst().orElseThrow(() -> new AssertionError("nothing sent to " + number));
    }
}
