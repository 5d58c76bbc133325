/*
 * Drives the new-message flow under Robolectric against the server state shared through
 * ServerTestBase. The journal tab's menu starts the compose screen, and text typed into its input
 * fills a list whose rows the test taps. A row tap starts the thread screen for result,
 * sendMessage on that thread posts the text, and sentTo then finds it among the server's recorded
 * journal entries. The RecyclerView helpers measure and lay out each list by hand so its rows
 * exist as children to click, and ScreenText.settle runs after each step before anything is
 * asserted. Two tests change server state (message limits, an extra texting number) before signing
 * in.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** A new text: a typed number, its new thread, the text and an image sent from the business number; the limits. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest extends ServerTestBase {

    /**
     * Walks a typed number from refusal to a sent text and a sent image, all in one thread.
     */
    @Test
    public void aTypedNumberOpensANewThreadThatSendsATextAndAnImage() throws IOException {
        JournalScreens.signIn();
        NewMessageActivity compose = openNewMessage();

        // A typed number needs its country code.
        type(compose, "4155550199");
        // Row 0 holds the entry for the typed text itself; tapping it without a leading + and
        // country code leaves the screen open with the error string among its texts.
        row(compose, 0).findViewById(R.id.newContactCreateContainer).performClick();
        assertTrue(ScreenText.of(compose.getWindow().getDecorView()).contains(compose.getString(R.string.contact_number_send_sms_error)));

        // The same digits with +1 now pass, and the same row tap starts the thread screen for
        // result.
        type(compose, "+14155550199");
        row(compose, 0).findViewById(R.id.newContactCreateContainer).performClick();
        JournalRequestActivity card = openThread(compose);
        // An empty attachment list sends a plain text.
        card.sendMessage("Your order is ready", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject text = sentTo("+14155550199", "Your order is ready");
        // No business number was picked in this test, so this checks that the thread sends from
        // +12125550100.
        assertEquals("+12125550100", text.getAsJsonObject("businessNumber").get("number").getAsString());
        assertTrue(ScreenText.of(card.getWindow().getDecorView()).contains("Your order is ready"));

        // An image picked for the reply goes out as an MMS attachment.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order.png");
        // Writes a real 4x4 RGB PNG so the Uri handed back below points to a readable file named
        // order.png.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        addImage(card);
        // The add action starts a picker for result; its intent is taken so the result below can
        // be matched to it.
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // The picked file comes back in ClipData with an empty label, not as the intent's data.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(image)));
        // Delivers RESULT_OK to the card as if the picker had returned.
        shadowOf(card).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
        ScreenText.settle(Duration.ofSeconds(2));
        // getAttachments holds what the picker result added, so this reply carries the image.
        card.sendMessage("The photo", card.getAttachments());
        ScreenText.settle(Duration.ofSeconds(2));
        JsonObject mms = sentTo("+14155550199", "The photo");
        // The first attachment on the recorded entry keeps the file's own name.
        assertEquals("order.png", mms.getAsJsonArray("attachments").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    /**
     * Sets an SMS limit of 1 and an MMS limit of 0 before signing in, then checks a send and an
     * attach against them.
     */
    @Test
    public void theLimitsStayInForce() {
        // Texts over the plan's limit are not sent; without MMS in the plan an attachment offers the upgrade.
        server.state().store.getAsJsonObject("messageLimits").addProperty("sms", 1);
        server.state().store.getAsJsonObject("messageLimits").addProperty("mms", 0);
        JournalScreens.signIn();
        JournalRequestActivity card = JournalCardTest.openCard(JournalScreens.openJournal(JournalScreens.openMain()),
                "+1 212-555-0142", null);
        ScreenText.settle(Duration.ofSeconds(1));
        // Counting journal entries before and after the send shows the over-limit text never
        // reached the server.
        int before = server.state().array("journal").size();
        card.sendMessage("Over the limit", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals(before, server.state().array("journal").size());

        // With MMS at 0 the add action shows an AlertDialog instead of a picker, and its positive
        // button leads to the upgrade screen.
        addImage(card);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenText.settle(Duration.ofMillis(200));
        assertTrue(JournalCardTest.started(TimeToUpgradeActivity.class));
    }

    /**
     * Gives the user a second texting number, picks it on the compose screen, then meets the
     * choice again when a contact's row is tapped.
     */
    @Test
    public void aContactTextedFromAnotherBusinessNumberAsksWhichNumberToUse() {
        // The toll-free number texts too; Olivia's thread is on the main line.
        server.state().user().getAsJsonArray("smsbnumbers").add("+18005550199");
        JournalScreens.signIn();
        // The contacts sync started at launch keeps retrying until signed in.
        assertTrue(JournalScreens.await(() -> !MightyCallApplication.getInstance().contactsManager.getContacts().isEmpty()));
        NewMessageActivity compose = openNewMessage();
        // This menu item opens the business-number picker dialog, which here switches on a tap and
        // needs no confirmation.
        shadowOf(compose).clickMenuItem(R.id.button_change_b_number);
        pickNumber("+18005550199", false);

        // Typing a name lists matching contacts; row 1 is the contact's row, after the row for the
        // typed text.
        type(compose, "Olivia");
        View olivia = row(compose, 1);
        assertTrue(ScreenText.of(olivia).contains("Olivia Brooks"));
        // Tapping the contact opens the picker again, this time with a continue button, so the
        // number is confirmed there.
        olivia.findViewById(R.id.newMessageContactLayoutContainer).performClick();
        ScreenText.settle(Duration.ofSeconds(2));
        pickNumber("+18005550199", true);
        JournalRequestActivity card = openThread(compose);
        card.sendMessage("Texting from the toll-free line", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        // The text goes to the contact's number, and its businessNumber is the toll-free one
        // picked.
        JsonObject text = sentTo("+12125550142", "Texting from the toll-free line");
        assertEquals("+18005550199", text.getAsJsonObject("businessNumber").get("number").getAsString());
    }

    /** The new-message screen, opened from the journal tab's menu. */
    private static NewMessageActivity openNewMessage() {
        // Opens the main screen on its journal tab, whose menu holds the new-message item.
        MainActivity main = JournalScreens.openMain();
        JournalScreens.openJournal(main);
        shadowOf(main).clickMenuItem(R.id.menu_item_new_message);
        ScreenText.settle(Duration.ofMillis(500));
        // Robolectric only records the started intent, so the screen is built from it and taken
        // through setup.
        return Robolectric.buildActivity(NewMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the compose input's text directly, then settles for a second before the list is read.
     */
    private static void type(NewMessageActivity compose, String text) {
        ((TextInputComp) compose.findViewById(R.id.newMessageTextInputComp)).setText(text);
        ScreenText.settle(Duration.ofSeconds(1));
    }

    private static View row(NewMessageActivity compose, int position) {
        // Lays the list out at 1080x2000 by hand so its adapter binds rows as children; getChildAt
        // counts laid-out children from the top, which matches adapter positions while the list
        // has not scrolled.
        RecyclerView list = compose.findViewById(R.id.newMessageRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(position);
    }

    /** Taps the number in the open number picker (and its continue button, when it asks for one). */
    private static void pickNumber(String number, boolean confirm) {
        // Uses the most recent dialog; rows are found by a view tag equal to the number string, so
        // a row without that tag gives findViewWithTag a null result.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.bnumbers_rview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.findViewWithTag(number).performClick();
        if (confirm) {
            dialog.findViewById(R.id.continue_button).performClick();
        }
        ScreenText.settle(Duration.ofSeconds(1));
    }

    /** The thread screen the new-message screen asked for. */
    private static JournalRequestActivity openThread(NewMessageActivity compose) {
        ScreenText.settle(Duration.ofSeconds(2));
        // The thread screen is started for result, so its intent comes from that queue; the class
        // check fails early if another screen was started.
        Intent thread = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(JournalRequestActivity.class.getName(), thread.getComponent().getClassName());
        JournalRequestActivity card = Robolectric.buildActivity(JournalRequestActivity.class, thread).setup().get();
        ScreenText.settle(Duration.ofSeconds(1));
        return card;
    }

    /** The reply field's "add a picture" action. */
    private static void addImage(JournalRequestActivity card) {
        try {
            // onAddAttachment is private, so reflection reaches it; any reflective failure, such
            // as a renamed method, becomes an AssertionError that fails the test.
            java.lang.reflect.Method add = JournalRequestActivity.class.getDeclaredMethod("onAddAttachment", boolean.class);
            add.setAccessible(true);
            add.invoke(card, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the first journal entry whose text and client address both match; entries without a
     * text field map to null and never match. When none matches, the error lists every request the
     * server received.
     */
    private static JsonObject sentTo(String number, String text) {
        return server.state().array("journal").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> text.equals(o.has("text") ? o.get("text").getAsString() : null)
                        && number.equals(o.getAsJsonObject("client").get("address").getAsString()))
                .findFirst().orElseThrow(() -> new AssertionError("nothing sent to " + number + " in " + server.state().requests));
    }
}
