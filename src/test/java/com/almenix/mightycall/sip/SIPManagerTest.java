/*
 * Drives the process-wide SIP manager against VoipEngine, which plays the far end by answering,
 * rejecting and ringing in calls on command. Setup logs a SIP user in; each test then places or
 * receives calls and checks the engine's sessions, the manager's lines and client state, and the
 * call state and events published through CallStateManager. Results of far-end actions reach the
 * manager through the main looper, so the tests idle it before checking. All lines are hung up
 * after each test because the call state outlives it.
 */
package com.almenix.mightycall.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.almenix.mightycall.Device;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.managers.state.ConsultState;
import com.almenix.mightycall.managers.state.SipCallEnd;
import com.almenix.mightycall.managers.state.SipIncomingCall;
import com.almenix.mightycall.managers.state.SipInviteBusy;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.ui.dialpad.DialpadState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.sipengine.VoipEngine;

/**
 * Line and call-waiting rules of the SIP client, with the VoIP engine stand-in as the far end.
 */
@RunWith(RobolectricTestRunner.class)
public class SIPManagerTest {
    private static final String CALLEE = "+12025550123";
    private static final String CALLER = "+13105550177";

    private VoipEngine engine;
    private SIPManager sip;

    @Before
    public void setUp() {
        Device.setUp();
        engine = VoipEngine.getInstance();
        // Clears the sessions earlier tests left, so the session ids and states seen here are this
        // test's own.
        engine.reset();
        sip = MightyCallApplication.getInstance().getSIPManager();
        User user = new User();
        user.setSipAuthUser("101");
        user.setSippwd("sip-secret-101");
        user.setSipHost("localhost");
        user.setSipPort("5060");
        // Login needs the user's SIP credentials and host, so init comes before requestLogin, and
        // idling then lets the login result reach the manager.
        sip.init(null, user, "+12125550100");
        sip.requestLogin();
        idle();
    }

    /** The test's calls end with it: the call state is process-wide. */
    @After
    public void endCalls() {
        sip.hangupAllLines();
    }

    @Test
    public void placedCallIsAnsweredHeldGetsTonesAndEnds() {
        assertTrue(sip.isSIPLoggedIn());
        // The client state reads 1 here, after login with no call; below, it reads 3 once the call
        // is answered and 1 again after hang-up, and other tests see 2 while a first incoming call
        // rings.
        assertEquals(1, sip.getSipClientState());

        long id = call(CALLEE);
        assertEquals(DialpadState.IN_CALL, dialpadState());
        assertEquals(VoipEngine.OK, engine.remoteAnswer(id));
        idle();
        assertTrue(sip.isActiveActiveCall());
        assertEquals(3, sip.getSipClientState());

        // Hold and unhold act on the engine session at once, with no idle in between, and the
        // active line records the hold.
        sip.sendHoldCommand();
        assertTrue(engine.session(id).isHeld());
        assertTrue(sip.getSipLines().getActiveLine().getHoldState());
        sip.sendUnHoldCommand();
        assertFalse(engine.session(id).isHeld());

        sip.sendDTMF(5);
        // DTMF codes reach the engine as characters, 5 as 5 and 11 as #, so the session collects
        // "5#".
        sip.sendDTMF(11);
        assertEquals("5#", engine.session(id).getDtmf());

        // Hanging up closes the engine session, removes the line, resets the dialpad and publishes
        // a SipCallEnd event.
        sip.hangUp();
        assertEquals(VoipEngine.State.CLOSED, engine.session(id).getState());
        assertEquals(0, sip.getSipLines().count());
        assertEquals(1, sip.getSipClientState());
        assertEquals(DialpadState.DEFAULT, dialpadState());
        assertTrue(CallStateManager.INSTANCE.getSipEvent().getValue() instanceof SipCallEnd);
    }

    @Test
    public void busyCalleeEndsTheLineWithBusy() {
        long id = call(CALLEE);
        // 486 is the SIP Busy Here response; the manager turns it into a SipInviteBusy event and
        // drops the line.
        engine.remoteReject(id, 486);
        idle();
        assertTrue(CallStateManager.INSTANCE.getSipEvent().getValue() instanceof SipInviteBusy);
        assertEquals(0, sip.getSipLines().count());
        assertEquals(DialpadState.DEFAULT, dialpadState());
    }

    @Test
    public void firstIncomingCallRingsAndIsAnswered() {
        // The third argument is the call's JSON details: the bn field becomes the event's B
        // number, and caller.validated becomes its validated flag.
        long id = engine.incomingCall(CALLER, "Ann Lee", "{\"details\":{\"bn\":\"+18005550199\",\"caller\":{\"validated\":true}}}");
        idle();
        assertEquals(2, sip.getSipClientState());
        assertEquals(DialpadState.INCOMING_CALL, dialpadState());
        SipIncomingCall event = (SipIncomingCall) CallStateManager.INSTANCE.getSipEvent().getValue();
        assertEquals("+18005550199", event.getBNumber());
        assertTrue(event.getValidated());
        assertFalse(sip.getSipLines().isCallWaitingIncoming());

        // Answering returns 0 here and connects the engine session before any idle.
        assertEquals(0, sip.answerSessionCall());
        assertEquals(VoipEngine.State.CONNECTED, engine.session(id).getState());
        assertEquals(3, sip.getSipClientState());
        assertEquals(DialpadState.IN_CALL, dialpadState());
    }

    @Test
    public void waitingCallAnsweredPutsTheCallUnderWayOnHold() {
        long first = connectedCall();
        long second = ringWhileInCall();

        // The waiting call is answered and the first call is put on hold, so the new call becomes
        // the active line and the old one the line on hold.
        sip.callWaitingAnswerAndHoldOtherLines();
        assertTrue(engine.session(first).isHeld());
        assertEquals(VoipEngine.State.CONNECTED, engine.session(second).getState());
        SIPLines lines = sip.getSipLines();
        assertEquals(second, lines.getActiveLine().getSessionId());
        assertEquals(first, lines.getLineOnHold().getSessionId());
        assertFalse(lines.isCallWaitingIncoming());
    }

    @Test
    public void waitingCallAnsweredEndsTheCallUnderWay() {
        long first = connectedCall();
        long second = ringWhileInCall();

        // Here the first call is closed instead, leaving one line, and the dialpad stays in call.
        sip.callWaitingAnswerAndHangupOtherLines();
        assertEquals(VoipEngine.State.CLOSED, engine.session(first).getState());
        assertEquals(VoipEngine.State.CONNECTED, engine.session(second).getState());
        assertEquals(1, sip.getSipLines().count());
        assertEquals(DialpadState.IN_CALL, dialpadState());
    }

    @Test
    public void waitingCallRejectedLeavesTheCallUnderWay() {
        long first = connectedCall();
        long second = ringWhileInCall();

        // Rejecting closes only the waiting session; the first call stays active and the client
        // state stays 3.
        sip.callWaitingRejectNewLine();
        assertEquals(VoipEngine.State.CLOSED, engine.session(second).getState());
        assertEquals(VoipEngine.State.CONNECTED, engine.session(first).getState());
        assertEquals(1, sip.getSipLines().count());
        assertEquals(first, sip.getSipLines().getActiveLine().getSessionId());
        assertEquals(3, sip.getSipClientState());
    }

    @Test
    public void consultIsMergedIntoAConferenceOrHandedOver() {
        long main = connectedCall();
        // Dialing a consultant holds the main call and opens a consult session on the same line,
        // which stays DIALING until the engine answers it.
        sip.sendDialConsultantCommandWithNumber("+14155550111");
        SIPLine line = sip.getSipLines().getActiveLine();
        assertTrue(engine.session(main).isHeld());
        assertEquals(ConsultState.DIALING, line.getConsult().getConsultState());
        engine.remoteAnswer(line.getConsult().getSessionId());
        idle();
        assertEquals(ConsultState.CONNECTED, line.getConsult().getConsultState());

        // Merging takes the main call off hold, returns the consult state to DEFAULT and adds the
        // consultant as a second party, shown as one secondary UI line.
        sip.sendMergeCallsCommand();
        idle();
        assertFalse(engine.session(main).isHeld());
        assertEquals(ConsultState.DEFAULT, line.getConsult().getConsultState());
        assertEquals(2, line.getParties().size());
        assertEquals(1, sip.getUILines().getSecondaryCount());

        sip.sendDialConsultantCommandWithNumber("+14155550112");
        long consult = line.getConsult().getSessionId();
        engine.remoteAnswer(consult);
        idle();
        // A second consult is connected before hang-up, and hanging up closes both it and the main
        // session, leaving no lines.
        sip.hangUp();
        assertEquals(VoipEngine.State.CLOSED, engine.session(consult).getState());
        assertEquals(VoipEngine.State.CLOSED, engine.session(main).getState());
        assertEquals(0, sip.getSipLines().count());
    }

    @Test
    public void callQualityFollowsThePacketLoss() {
        connectedCall();
        // After five seconds of main looper time with the engine's network untouched, the quality
        // indicator reads level 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, CallStateManager.INSTANCE.getIndicator().getValue().getLevel());

        // After setNetwork(30.0, 0) and another five seconds, the level drops to 1.
        engine.setNetwork(30.0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, CallStateManager.INSTANCE.getIndicator().getValue().getLevel());
    }

    private long call(String number) {
        // The dialpad is in CALL_TRYING before the looper runs; the line and its session id are
        // read after idle.
        sip.callToNumber(number, null, null);
        assertEquals(DialpadState.CALL_TRYING, dialpadState());
        idle();
        SIPLine line = sip.getSipLines().getActiveLine();
        assertNotNull(line);
        return line.getSessionId();
    }

    private long connectedCall() {
        long id = call(CALLEE);
        engine.remoteAnswer(id);
        idle();
        return id;
    }

    private long ringWhileInCall() {
        SIPLine active = sip.getSipLines().getActiveLine();
        // A second call rings in during the first. It sets the call-waiting flag and opens the
        // incoming-call dialog, but leaves the active line unchanged and the client state at 3.
        long id = engine.incomingCall(CALLER, "Ann Lee", null);
        idle();
        assertTrue(sip.getSipLines().isCallWaitingIncoming());
        assertSame(active, sip.getSipLines().getActiveLine());
        assertEquals(3, sip.getSipClientState());
        assertTrue(CallStateManager.INSTANCE.getIncomingCallDialog().getValue());
        return id;
    }

    private static DialpadState dialpadState() {
        return CallStateManager.INSTANCE.getCallState().getValue().getDialpadState();
    }

    private static void idle() {
        // Runs what is posted to the main looper now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
