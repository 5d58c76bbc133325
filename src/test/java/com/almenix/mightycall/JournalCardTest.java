/*
 * Robolectric tests of the journal card screen, run against the test server held in `server`,
 * whose journal items, user and files each test reads or changes. Each test signs in, opens the
 * main screen and its journal, taps a row, and builds the card from the intent the tap started.
 * The tests then drive the card's player, notes, voice to text, message thread and resolve action.
 * Assertions check what the screens show and what the server's journal items now hold, found by id
 * through item(). tap() reaches Compose content by walking from views into their semantics nodes
 * and calling the click action a node exposes.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp;
import com.almenix.mightycall.ui.gallery.GalleryActivity;
import com.almenix.mightycall.ui.journal.JournalFragment;
import com.almenix.mightycall.ui.journal.JournalRequestActivity;
import com.almenix.mightycall.ui.journal.TimeToUpgradeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** The journal card: details, player, notes, voice to text, the text thread, resolve, and the row it updates. */
@RunWith(RobolectricTestRunner.class)
public class JournalCardTest extends ServerTestBase {

    /**
     * Runs before each test, so every media source reports a 2000 ms duration; one test later
     * replaces this provider with its own.
     */
    @Before
    public void mediaOfTwoSeconds() {
        // MediaInfo takes the duration and the preparation delay in milliseconds, so sources
        // report 2000 ms and are ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void aVoicemailCardPlaysSeeksAndSharesItsRecording() {
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());
        // The number together with the transcript text picks out the voicemail row among that
        // caller's rows.
        JournalRequestActivity card = openCard(journal, "+1 415-555-0188", "Hi, this is Priya, please call me back about the order.");

        assertTrue(ScreenText.of(card.getWindow().getDecorView()).contains("Hi, this is Priya, please call me back about the order."));
        CallRecordingPlayerComp player = card.bind.callRecordingPlayer;
        // Two seconds of settling gives the card time to load the recording, so the play button is
        // expected to be visible after it.
        ScreenText.settle(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, player.getPlayBtn().getVisibility());

        // The first click starts playback and the second click below pauses it.
        player.getPlayBtn().performClick();
        ScreenText.settle(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        // Playing marks the voicemail read on the server.
        assertTrue(item("r-3").get("read").getAsBoolean());

        player.getPlayBtn().performClick();
        assertTrue(!player.isPlaying());

        // Calls the seek bar's progress callback directly, with fromUser true, to seek to 1500 ms
        // of the 2000 ms recording.
        player.getWaveformSeekBar().getOnProgressChanged().onProgressChanged(player.getWaveformSeekBar(), 1500f, true);
        ScreenText.settle(Duration.ofMillis(200));
        // The check is at least 1500 rather than exactly 1500, so a position past the seek target
        // also passes.
        assertTrue(player.getViewModel().getCurrentPosition() >= 1500);

        // Share starts a chooser, and the intent it wraps carries the recording as EXTRA_STREAM;
        // the Uri's authority must be the app's package name followed by ".fileprovider".
        card.findViewById(R.id.shareVMBtn).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", shared.getAuthority());
    }

    @Test
    public void notesAreAddedAndEditedAndTheCardResolvesItsRequestForTheRow() {
        JournalScreens.signIn();
        MainActivity main = JournalScreens.openMain();
        JournalFragment journal = JournalScreens.openJournal(main);
        JournalRequestActivity card = openCard(JournalScreens.itemRow(journal, "r-2"));

        // Create note shows the edit cell, and its done button sends the text to the server, where
        // it lands in the item's "comment".
        card.bind.buttonCreateNote.performClick();
        ((EditText) card.bind.noteEditCellComp.findViewById(R.id.edittext_note_item_note_cell)).setText("Call back on Monday");
        card.bind.noteEditCellComp.findViewById(R.id.imageview_done_item_note_cell).performClick();
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals("Call back on Monday", item("r-2").get("comment").getAsString());

        // The pen on the note cell that is now shown reopens the edit cell with the same done
        // path, this time overwriting the comment.
        card.bind.noteCellComp.findViewById(R.id.imageview_edit_pen_item_note_cell).performClick();
        ((EditText) card.bind.noteEditCellComp.findViewById(R.id.edittext_note_item_note_cell)).setText("Called back");
        card.bind.noteEditCellComp.findViewById(R.id.imageview_done_item_note_cell).performClick();
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals("Called back", item("r-2").get("comment").getAsString());

        // Resolve from the card's menu sets the server item's wfstate.state to "Resolved".
        shadowOf(card).clickMenuItem(R.id.action_resolve);
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals("Resolved", item("r-2").getAsJsonObject("wfstate").get("state").getAsString());

        // Back hands the updated item to the journal, whose row turns to the resolved look.
        card.getOnBackPressedDispatcher().onBackPressed();
        ScreenText.settle(Duration.ofSeconds(1));
        // The card was started for a result from main, so main's queued intent for that start is
        // paired with the card's result code and intent. This delivers the result to the journal
        // by hand.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        ScreenText.settle(Duration.ofSeconds(1));
        View row = JournalScreens.itemRow(journal, "r-2");
        // An alpha of 0.2 (within 0.01) on the number container is the resolved look checked here.
        assertEquals(0.2f, row.findViewById(R.id.b_number_container).getAlpha(), 0.01f);
    }

    @Test
    public void voiceToTextIsEnabledOnTheAvailablePlanAndOffersTheUpgradeOtherwise() {
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());
        // Off, a tap on the voicemail's transcript offers to turn voice to text on.
        JournalRequestActivity card = openCard(JournalScreens.itemRow(journal, "r-3"));
        // The transcript view is clickable while voice to text is off, and the click opens a
        // confirmation dialog.
        assertTrue(card.bind.vttMessageTextView.isClickable());
        card.bind.vttMessageTextView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog is expected to bring the signed-in user's vtt status to 1, which
        // await polls for.
        assertTrue(JournalScreens.await(() -> MightyCallApplication.getInstance().getUser().getVttStatus() == 1));

        // On, the card opened again shows the transcript and offers Enable no more.
        card.getOnBackPressedDispatcher().onBackPressed();
        // The card is opened again from the same journal row so that it binds with the new status.
        card = openCard(JournalScreens.itemRow(journal, "r-3"));
        assertEquals("Hi, this is Priya, please call me back about the order.", card.bind.vttMessageTextView.getText().toString());
        assertFalse(card.bind.vttMessageTextView.isClickable());

        // The server's user gets vttstatus 2, and signing in again reloads the user, as the await
        // below confirms.
        server.state().user().addProperty("vttstatus", 2);
        JournalScreens.signIn();
        assertTrue(JournalScreens.await(() -> MightyCallApplication.getInstance().getUser().getVttStatus() == 2));
        // A fresh main screen and journal are opened for the signed-in user before row r-1 is
        // tapped.
        card = openCard(JournalScreens.itemRow(JournalScreens.openJournal(JournalScreens.openMain()), "r-1"));
        card.bind.vttMessageTextView.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenText.settle(Duration.ofMillis(200));
        // started() drains the started-activity queue until it finds the upgrade screen.
        assertTrue(started(TimeToUpgradeActivity.class));
    }

    @Test
    // A phone-sized screen: the list, laid out in its place, shows the rows read here without a scroll.
    @Config(qualifiers = "w411dp-h891dp")
    public void aTextThreadShowsItsMessagesAndSendsTheReply() {
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());
        // Picks the thread row by its number and its latest message.
        JournalRequestActivity card = openCard(journal, "+1 212-555-0142", "Yes, from 10 am to 4 pm.");
        ScreenText.settle(Duration.ofSeconds(2));
        List<String> texts = ScreenText.of(card.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Hello, is the shop open on Saturday?"));
        assertTrue(texts.contains("Yes, from 10 am to 4 pm."));

        // Sends through the card's method directly, with no attachments.
        card.sendMessage("See you on Saturday", java.util.Collections.emptyList());
        ScreenText.settle(Duration.ofSeconds(2));
        // Finds the server journal item whose text is the reply; items without a "text" field map
        // to null and are skipped.
        JsonObject sent = server.state().array("journal").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> "See you on Saturday".equals(o.has("text") ? o.get("text").getAsString() : null)).findFirst().orElseThrow();
        // The number shown as "+1 212-555-0142" must reach the server as "+12125550142".
        assertEquals("+12125550142", sent.getAsJsonObject("client").get("address").getAsString());
        assertTrue(ScreenText.of(card.getWindow().getDecorView()).contains("See you on Saturday"));
    }

    @Test
    public void anMmsImageOfTheThreadOpensInTheGalleryWhichSharesIt() {
        // The decoded Base64 bytes are served at files/a-1/photo.png and linked as an image
        // attachment of m-2. This happens before sign-in, so the journal load carries the
        // attachment.
        server.state().files.put("a-1/photo.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        JsonObject image = new JsonObject();
        image.addProperty("link", server.baseUrl() + "files/a-1/photo.png");
        image.addProperty("fileName", "photo.png");
        image.addProperty("isImage", true);
        JsonArray attachments = new JsonArray();
        attachments.add(image);
        item("m-2").add("attachments", attachments);
        JournalScreens.signIn();
        JournalRequestActivity card = openCard(JournalScreens.itemRow(JournalScreens.openJournal(JournalScreens.openMain()), "m-2"));
        ScreenText.settle(Duration.ofSeconds(2));

        // A tap on the image opens the gallery with it.
        assertTrue(tap(card.bind.messageThreadComp, null));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The gallery is built from the intent the tap started.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, opened).setup().get();
        ScreenText.settle(Duration.ofSeconds(2));
        List<String> texts = ScreenText.of(gallery.getWindow().getDecorView());
        // "1 of 1" is the gallery's counter for the single attachment.
        assertTrue(texts.toString(), texts.contains("1 of 1"));

        // Its share offers the downloaded image through the FileProvider.
        assertTrue(tap(gallery.getWindow().getDecorView(), "Share"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", shared.getAuthority());
    }

    @Test
    public void theRowMenuPlaysARecordingInAPlayerOverTheMainScreen() throws Exception {
        // A minute long, so that it still plays when looked at.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        JournalScreens.signIn();
        JournalFragment journal = JournalScreens.openJournal(JournalScreens.openMain());
        // more_img opens the row's popup menu, and clickPopupItem from JournalListTest picks Play
        // in it.
        JournalScreens.itemRow(journal, "r-3").findViewById(R.id.more_img).performClick();
        ScreenText.settle(Duration.ofMillis(200));
        JournalListTest.clickPopupItem(R.id.j_play_voice);
        ScreenText.settle(Duration.ofSeconds(2));

        // The player opens in a dialog. The loop climbs from player_parent_container through its
        // parents until it reaches the enclosing CallRecordingPlayerComp.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View view = sheet.findViewById(R.id.player_parent_container);
        while (!(view instanceof CallRecordingPlayerComp)) {
            view = (View) view.getParent();
        }
        List<String> texts = ScreenText.of(sheet.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Hi, this is Priya, please call me back about the order."));
        CallRecordingPlayerComp player = (CallRecordingPlayerComp) view;
        // await polls until the player reports playing, which also gives the server call marking
        // it read time to land.
        assertTrue(JournalScreens.await(player::isPlaying));
        // Playing marks the voicemail read on the server.
        assertTrue(JournalScreens.await(() -> item("r-3").get("read").getAsBoolean()));
    }

    /** Taps the row with this number (and text, when given) and opens the card it asks for. */
    static JournalRequestActivity openCard(JournalFragment journal, String number, String text) {
        // Finds the row by number, and by text when one is given, then opens it through the
        // row-based overload.
        return openCard(JournalScreens.rowView(journal, number, text));
    }

    static JournalRequestActivity openCard(View row) {
        // A tap on the number container starts the card through the application. The intent is
        // taken from that queue and built through setup(), and one second of settling lets it
        // load.
        row.findViewById(R.id.b_number_container).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JournalRequestActivity card = Robolectric.buildActivity(JournalRequestActivity.class, intent).setup().get();
        ScreenText.settle(Duration.ofSeconds(1));
        return card;
    }

    /** Whether an activity of this type was started (since the last look). */
    static boolean started(Class<?> type) {
        // Each loop pass consumes one started intent. The loop returns true at the first intent
        // for the type and leaves later intents queued, or returns false once the queue is empty.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the first Compose node under the view that shows this text (null: a long-clickable one with no text), as a tap would. */
    static boolean tap(View view, String text) {
        // A view that is a Compose root has its semantics tree searched first. Any view group's
        // children are then searched depth-first, and the first match anywhere stops the search.
        if (view instanceof ViewRootForTest && tap(((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode(), text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean tap(SemanticsNode node, String text) {
        // getOrNull gives null when the node's config lacks the click action or the text property.
        AccessibilityAction<?> onClick = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
        List<AnnotatedString> shown = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        // The node needs a click action. With null text it must show no text and carry a
        // long-click action; otherwise one of its text strings must equal the text exactly.
        if (onClick != null && (text == null ? shown == null && node.getConfig().contains(SemanticsActions.INSTANCE.getOnLongClick())
                : shown != null && shown.stream().anyMatch(t -> text.equals(t.getText())))) {
            ((kotlin.jvm.functions.Function0<?>) onClick.getAction()).invoke();
            return true;
        }
        // Pre-order: a node is checked before its children, so an outer match wins over an inner
        // one.
        for (SemanticsNode child : node.getChildren()) {
            if (tap(child, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the object held in the server's journal array itself, so adding to it (as the image
     * test does) changes what the server returns. An unknown id throws NoSuchElementException.
     */
    private static JsonObject item(String id) {
        return server.state().array("journal").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> id.equals(o.get("id").getAsString())).findFirst().orElseThrow();
    }
}
