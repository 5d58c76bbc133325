/*
 * Hands data maps to FCMService.onMessageReceived the way FCM delivers a push, then checks what
 * follows: server requests, notifications, the SIP engine's registration and EventBus events.
 * awaitRequest polls the server's recorded requests, and tests that count requests clear the list
 * first so only requests caused by the push remain. Notification taps are followed by building
 * MainActivity from the saved or started intent. Inline replies fill RemoteInput results into an
 * intent and start NotificationsActionHandler with the intent the action fires. The payment test
 * registers this instance on EventBus so onEvent can count payment checks.
 */
package com.almenix.mightycall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.almenix.mightycall.Device.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import com.almenix.mightycall.events.EventCheckPayment;
import com.almenix.mightycall.fcm.FCMService;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.ui.MainActivity;
import com.almenix.mightycall.ui.account.AccountActivity;
import com.almenix.mightycall.ui.journal.JournalRequestActivity;
import com.almenix.mightycall.util.NotificationsActionHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.StandInServer;
import stubs.sipengine.VoipEngine;

/** Pushes as the host hands them to FCMService, and the push endpoint the main screen registers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {
    /**
     * Counted by onEvent; JUnit makes a new instance per test, so the count starts at 0.
     */
    private int paymentChecks;

    @Test
    public void theMainScreenRegistersThePushEndpointAtTheServer() {
        // The live user record, read again after the screen registers and again after logout.
        JsonObject user = server.state().user();
        signIn();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the server's user record holds an endpoint.
        JournalScreens.await(() -> !user.getAsJsonArray("voipeps").isEmpty());
        String endpoint = MightyCallApplication.getInstance().getAWSEndpoint();
        assertTrue(endpoint, endpoint.startsWith("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/BusinessPhone/"));
        // The server stores only the part of the endpoint from endpoint/ on.
        assertEquals(endpoint.substring(endpoint.indexOf("endpoint/")), user.getAsJsonArray("voipeps").get(0).getAsString());

        // Signing out takes the endpoint off the server again.
        Router.INSTANCE.logout(main.notificationManager);
        awaitRequest(r -> r.path().endsWith("profile/removevoipendpoint"));
        assertTrue(user.getAsJsonArray("voipeps").isEmpty());
    }

    @Test
    public void aRestorePushRestoresTheEndpointAtTheServer() {
        signIn();
        // A known endpoint is set first so the restore request can carry it, and the request list
        // is cleared afterwards.
        MightyCallApplication.getInstance().setAWSEndpoint("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/BusinessPhone/ep-1");
        ScreenText.settle(Duration.ofSeconds(1));
        server.state().requests.clear();

        // Snake-case keys alone are enough: push_type 256 with an opcode and a domain sends
        // setvoipendpoint.
        push(Map.of("data", "{\"push_type\":256,\"opcode\":\"op-7\",\"domain\":\"sip.example\"}"));
        StandInServer.Received sent = awaitRequest(r -> r.path().endsWith("profile/setvoipendpoint"));
        // The body escapes each slash as \/, so the endpoint is matched in that form.
        assertTrue(sent.body(), sent.body().contains("\"restored\":\"true\"") && sent.body().contains("op-7")
                && sent.body().contains("sip.example") && sent.body().contains("endpoint\\/GCM\\/BusinessPhone\\/ep-1"));
    }

    @Test
    public void aRestorePushNeedsAKnownTypeAndAnOperationAndTheCamelCaseKeysWin() {
        signIn();
        MightyCallApplication.getInstance().setAWSEndpoint("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/BusinessPhone/ep-1");
        ScreenText.settle(Duration.ofSeconds(1));
        server.state().requests.clear();

        // Type 5 sends nothing, and the next push, with type 256 but no operation id, sends
        // nothing either.
        push(Map.of("data", "{\"pushType\":5,\"opId\":\"op-1\",\"domain\":\"sip.example\"}"));
        push(Map.of("data", "{\"pushType\":256,\"domain\":\"sip.example\"}"));
        // With both spellings present, pushType 64 and opId op-2 win over push_type 256 and opcode
        // op-3, so the request is voippushreceived carrying op-2.
        push(Map.of("data", "{\"pushType\":64,\"push_type\":256,\"opId\":\"op-2\",\"opcode\":\"op-3\",\"domain\":\"sip.example\"}"));
        StandInServer.Received sent = awaitRequest(r -> r.path().endsWith("profile/voippushreceived"));
        assertTrue(sent.body(), sent.body().contains("op-2"));
        // That request is the only voip call the three pushes caused.
        assertEquals(List.of(sent), server.state().requests.stream().filter(r -> r.path().contains("voip")).toList());
    }

    @Test
    public void aRestorePushWithoutADomainIsDropped() {
        signIn();
        MightyCallApplication.getInstance().setAWSEndpoint("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/BusinessPhone/ep-1");
        ScreenText.settle(Duration.ofSeconds(1));
        server.state().requests.clear();

        // No domain means no voip request; this is checked right after the push's short settle.
        push(Map.of("data", "{\"pushType\":256,\"opId\":\"op-1\"}"));
        assertTrue(server.state().requests.stream().noneMatch(r -> r.path().contains("voip")));
    }

    @Test
    public void anAwakeningPushRegistersSipAgainAfterTheScreenWentOff() {
        signIn();
        // Building the main screen brings SIP registration up, as the next assert checks.
        Robolectric.buildActivity(MainActivity.class).setup();
        ScreenText.settle(Duration.ofSeconds(1));
        assertTrue(VoipEngine.getInstance().isRegistered());
        // The screen going off unregisters while no call is on.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        ScreenText.settle(Duration.ofMillis(200));
        assertFalse(VoipEngine.getInstance().isRegistered());

        // The message field names the push; the data map is empty.
        push(Map.of("message", "AwakeningPush", "data", "{}"));
        ScreenText.settle(Duration.ofMillis(300));
        assertTrue(VoipEngine.getInstance().isRegistered());
    }

    @Test
    public void aContactUpdatePushLoadsTheContactsAgain() {
        signIn();
        ScreenText.settle(Duration.ofSeconds(1));
        server.state().requests.clear();
        // contactUpdate TRUE triggers a GET of /api/contacts.
        push(Map.of("contactUpdate", "TRUE"));
        awaitRequest(r -> r.method().equals("GET") && r.path().equals("/api/contacts"));
    }

    @Test
    public void anActivityPushShowsAJournalNotification() {
        signIn();
        // Type 1024 with a CALL_LISTEN category; the alert and the data are JSON strings inside
        // the map.
        push(Map.of("activityType", "1024", "category", "CALL_LISTEN", "requestId", "r-42",
                "alert", "{\"title\":\"Voicemail\",\"body\":\"From +12125550142\",\"expandedBody\":\"From +12125550142\\nTo $(bnumber)\"}",
                "data", "{\"rNumber\":\"+12125550142\",\"bNumber\":\"+12125550100\"}"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Voicemail", n.extras.getString(Notification.EXTRA_TITLE));
        // Only the first line of expandedBody and its newline appear; the line with the $(bnumber)
        // placeholder does not.
        assertEquals("From +12125550142\n", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(2, n.actions.length);
    }

    @Test
    public void aPaymentFailedPushShowsANotificationAndChecksThePayment() {
        signIn();
        // Registered only around the push, so no subscriber is left behind for later tests.
        EventBus.getDefault().register(this);
        try {
            push(Map.of("paymentFailed", "true", "message", "Your card was declined"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The payment notification uses the fixed id 1000100.
        Notification n = shadowOf(notifications()).getNotification(1000100);
        assertEquals("Payment failed", n.extras.getString(Notification.EXTRA_TITLE));
        // An administrator sees the body too.
        assertEquals("Your card was declined", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, paymentChecks);

        // Its tap opens the main screen, which goes on to the account.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        ScreenText.settle(Duration.ofSeconds(1));
        assertEquals(AccountActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTextPushOpensItsCardWhenTapped() throws Exception {
        signIn();
        push(textPush());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);

        // Sending the content intent records the main screen as started; Robolectric does not run
        // it, so the screen is built from that intent below.
        n.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        ScreenText.settle(Duration.ofSeconds(2));
        // The main screen goes on to start the thread card for the push.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JournalRequestActivity.class.getName(), opened.getComponent().getClassName());
        JournalRequestActivity card = Robolectric.buildActivity(JournalRequestActivity.class, opened).setup().get();
        ScreenText.settle(Duration.ofSeconds(2));
        List<String> texts = ScreenText.of(card.getWindow().getDecorView());
        // The card shows the pushed body among its texts.
        assertTrue(texts.toString(), texts.contains("Please send the invoice again."));
    }

    @Test
    public void theInlineReplyOfATextPushSendsTheTypedText() throws Exception {
        StandInServer.Received sent = replyInline("I will send it today");
        assertTrue(sent.body(), sent.body().contains("I will send it today") && sent.body().contains("+13105550177"));
        // A sent reply clears the notification.
        JournalScreens.await(() -> shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void anInlineReplyTypedAsStyledTextIsSentToo() throws Exception {
        // Keyboards may hand the reply back as styled text rather than a String.
        StandInServer.Received sent = replyInline(new SpannableString("I will send it today"));
        assertTrue(sent.body(), sent.body().contains("I will send it today"));
    }

    /** Signs in, gets a text push and sends the given reply from its notification's inline reply. */
    private StandInServer.Received replyInline(CharSequence text) throws Exception {
        signIn();
        push(textPush());
        // The first action is the inline reply.
        Notification.Action reply = shadowOf(notifications()).getAllNotifications().get(0).actions[0];

        Intent typed = new Intent();
        Bundle results = new Bundle();
        // This key must be the one the action's RemoteInput uses for its result.
        results.putCharSequence("notification_action_reply_text", text);
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        // Fires the reply with the typed text filled in; its target is a service, which
        // Robolectric records instead of running.
        reply.actionIntent.send(RuntimeEnvironment.getApplication(), 0, typed);
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the handler with the recorded intent: onCreate, then onStartCommand with flags 0
        // and start id 1.
        Robolectric.buildService(NotificationsActionHandler.class, fired).create().startCommand(0, 1);
        return awaitRequest(r -> r.path().endsWith("messages/send"));
    }

    private static Map<String, String> textPush() {
        // A text push with category CALL_SEND, from +13105550177 to +12125550100.
        return Map.of("activityType", "1024", "category", "CALL_SEND", "requestId", "m-3",
                "alert", "{\"title\":\"Text message\",\"body\":\"Please send the invoice again.\"}",
                "data", "{\"rNumber\":\"+13105550177\",\"bNumber\":\"+12125550100\"}");
    }

    @Subscribe
    public void onEvent(EventCheckPayment event) {
        paymentChecks++;
    }

    private static void push(Map<String, String> data) {
        // A new service is created for each push.
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(data).build());
        // A short settle lets the work the push started run.
        ScreenText.settle(Duration.ofMillis(100));
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static StandInServer.Received awaitRequest(Predicate<StandInServer.Received> match) {
        // At most 50 rounds of a 100 ms settle.
        for (int i = 0; i < 50; i++) {
            synchronized (server.state().requests) {
                for (StandInServer.Received r : server.state().requests) {
                    if (match.test(r)) {
                        return r;
                    }
                }
            }
            ScreenText.settle(Duration.ofMillis(100));
        }
        // The failure lists every request that did arrive.
        throw new AssertionError("not sent: " + server.state().requests);
    }
}
