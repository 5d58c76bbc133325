/*
 * Registers the user's SIP account with the VoIP engine and keeps every call as a SIPLine in one
 * SIPLines store. Engine callbacks such as onIncomingCall, onRemoteAnswered and onRemoteHangUp,
 * and UI commands such as hangUp or sendHoldCommand, change those lines and then publish dialpad
 * state, TUI buttons and SIP events through CallStateManager. The registration flags, the lines
 * with their active line, and sipClientState are shared by both paths. The constructor hands this
 * object to the engine as listener, and a user must be set through init or setUser before
 * requestLogin can register. A call leaves through finish or afterLinesChanged, which reset audio
 * and the dialpad once the last line is gone.
 */
package com.almenix.mightycall.sip;

import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.CallNotificationsManager;
import com.almenix.mightycall.managers.audio.BaseAudioManager;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.managers.state.ConsultState;
import com.almenix.mightycall.managers.state.SipCallEnd;
import com.almenix.mightycall.managers.state.SipCallInfo;
import com.almenix.mightycall.managers.state.SipCallPartiesChanged;
import com.almenix.mightycall.managers.state.SipCallTrying;
import com.almenix.mightycall.managers.state.SipIncomingCall;
import com.almenix.mightycall.managers.state.SipIncomingCallAnswered;
import com.almenix.mightycall.managers.state.SipInviteBusy;
import com.almenix.mightycall.managers.state.SipInviteFailed;
import com.almenix.mightycall.managers.state.SipLinesChanged;
import com.almenix.mightycall.managers.state.SipMainCallActive;
import com.almenix.mightycall.models.models.ExtendedCallInfo;
import com.almenix.mightycall.models.models.ExtendedParties;
import com.almenix.mightycall.models.types.NameEntry;
import com.almenix.mightycall.models.types.NoAnswerAction;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.ui.dialpad.DialpadState;
import com.almenix.mightycall.ui.dialpad.tui.TUIButtons;
import com.almenix.mightycall.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.sipengine.VoipEngine;

/**
 * The SIP client of the app: registers the user's SIP account with the VoIP engine, keeps the
 * calls as lines and drives the call screens through CallStateManager.
 * <p>
 * sipClientState: 0 not registered, 1 registered and idle, 2 an incoming call rings (no other
 * call), 3 a call is under way (placed, answered, or with call waiting).
 */
public class SIPManager implements VoipEngine.Listener {
    private static final String TAG = "SIPManager";

    /**
     * Read through getSipClientState and rewritten by callToNumber, onIncomingCall, connected,
     * commitState, afterLinesChanged and updateIdleState.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REGISTERED = 1;
    private static final int STATE_INCOMING = 2;
    private static final int STATE_IN_CALL = 3;

    /**
     * SIP response codes: 486 is sent when a waiting call is turned down and marks a failed call
     * as busy; 603 is sent when endSession rejects a line that still rings.
     */
    private static final int SIP_BUSY_HERE = 486;
    private static final int SIP_DECLINE = 603;
    /**
     * Milliseconds between audio samples for postDelayed, so 5000 means one sample every five
     * seconds.
     */
    private static final long STATS_PERIOD = 5000;

    /** Set while an incoming-call push was received and its invite is awaited. */
    public boolean incomingCallPushReceived = false;

    /**
     * The engine singleton; every register, call, hold and transfer goes through it, and it
     * reports back through the Listener methods here.
     */
    private final VoipEngine engine;
    /**
     * The store of calls and of the active line; getSipLines hands out this same object, so
     * callers share the list.
     */
    private final SIPLines sipLines = new SIPLines();
    /**
     * Bound to the main looper, so statsTask and its samples run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parses the call-info JSON of incoming invites and the parties JSON of onPartiesChanged.
     */
    private final Gson gson = new Gson();

    /**
     * A weak reference, so the manager does not keep an activity alive; it starts empty, so
     * getActivity returns null until setActivity runs.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private User user;
    /**
     * Caller number of outgoing and consult calls, and fallback b-number of incoming calls whose
     * call info carries none.
     */
    private String primaryBNumber;
    private String lastCallStatisticsServerStartTime;
    /**
     * Volatile, so a read from another thread sees the latest value written here.
     */
    private volatile int sipClientState = STATE_IDLE;
    private volatile boolean registered;
    /**
     * True from engine.register until onRegistered or onRegistrationFailed; it keeps requestLogin
     * from registering twice.
     */
    private boolean registering;
    /**
     * Remembers that registration was asked for, so a network that comes back registers again;
     * only resetLogin clears it.
     */
    private boolean loginRequested;
    private boolean networkAvailable = true;
    /**
     * Empty means no error; getDiagInfoString shows "-" for it.
     */
    private String lastRegistrationError = "";

    /**
     * Reschedules itself at the end of collectAudioStats, so it keeps running every STATS_PERIOD
     * until the active line is missing or not connected.
     */
    private final Runnable statsTask = new Runnable() {
        @Override
        public void run() {
            collectAudioStats();
        }
    };

    /**
     * After initialize, the engine may call the Listener methods on this object.
     */
    public SIPManager() {
        engine = VoipEngine.getInstance();
        engine.initialize(this);
    }

    // ---- account and registration ----

    public void init(Activity activity, User user, String businessNumber) {
        // The user is set before the business number, and setUser may re-register at once if the
        // SIP account changed.
        setActivity(activity);
        setUser(user);
        setPrimaryBNumber(businessNumber);
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /**
     * A user whose SIP account changed is registered again with the new one.
     */
    public void setUser(User user) {
        // False when either user is null, so the first user or a cleared user never triggers
        // re-registration; for example, the same host with a new password counts as changed.
        boolean accountChanged = this.user != null && user != null && !sameAccount(this.user, user);
        this.user = user;
        // Only a registration that exists or is under way is redone; resetLogin clears
        // loginRequested and requestLogin sets it again.
        if (accountChanged && (registered || registering)) {
            resetLogin();
            requestLogin();
        }
    }

    public void setPrimaryBNumber(String primaryBNumber) {
        this.primaryBNumber = primaryBNumber;
    }

    public String getPrimaryBNumber() {
        return primaryBNumber;
    }

    public void setLastCallStatisticsServerStartTime(String time) {
        lastCallStatisticsServerStartTime = time;
    }

    public String getLastCallStatisticsServerStartTime() {
        return lastCallStatisticsServerStartTime;
    }

    /**
     * Registers the user's SIP account unless it is registered or on its way.
     */
    public void requestLogin() {
        // Without a user, loginRequested stays as it was, so a later network change does not
        // register.
        if (user == null) {
            Log.d(TAG, "requestLogin: no user");
            return;
        }
        // Set before the checks below, so a request made offline or while registering is still
        // remembered for handleNetworkChangeEvent.
        loginRequested = true;
        if (registered || registering || !networkAvailable) {
            return;
        }
        registering = true;
        // The port comes from sipPort, which falls back to 5060 when the user's port string does
        // not parse.
        int rc = engine.register(user.getSipAuthUser(), user.getSippwd(), user.getSipHost(), sipPort(user));
        // A negative result clears registering at once, so a later requestLogin is not blocked by
        // it.
        if (rc < 0) {
            registering = false;
            lastRegistrationError = "register " + rc;
            Log.d(TAG, "requestLogin error " + rc);
        }
    }

    /**
     * Drops the registration, so the next requestLogin registers afresh.
     */
    public void resetLogin() {
        // The engine is unregistered first; updateIdleState then changes sipClientState only when
        // no line exists.
        engine.unregister();
        registered = false;
        registering = false;
        loginRequested = false;
        updateIdleState();
    }

    public void unregister(String reason) {
        Log.d(TAG, "unregister: " + reason);
        resetLogin();
    }

    /**
     * A push tells the engine to be reachable: an awakening push refreshes the registration, an
     * incoming-call push makes sure there is one.
     */
    public void registerServer(boolean awakening) {
        // An awakening push refreshes the registration only while no call exists, so a call is not
        // cut; clearing registered lets requestLogin go through. While registering is set,
        // requestLogin does nothing.
        if (awakening && registered && !isActiveSession()) {
            engine.unregister();
            registered = false;
        }
        requestLogin();
    }

    /**
     * Losing the network loses the registration; with the network back, a registration the app
     * asked for is made again.
     */
    public void handleNetworkChangeEvent(boolean available) {
        // Losing the network marks the account unregistered without telling the engine, and sets
        // the idle state when no call exists.
        networkAvailable = available;
        if (!networkAvailable) {
            registered = false;
            registering = false;
            updateIdleState();
        } else if (loginRequested && !registered) {
            requestLogin();
        }
    }

    @Override
    public void onRegistered() {
        // The registration succeeded, so the error is cleared and an idle client moves to state 1.
        registering = false;
        registered = true;
        lastRegistrationError = "";
        updateIdleState();
        MightyCallApplication app = MightyCallApplication.getInstance();
        if (app != null) {
            // The application learns of the registration.
            app.sipRegistered();
        }
    }

    @Override
    public void onRegistrationFailed(int code, String reason) {
        // The error is stored as code and reason, for example 403 and "Forbidden" give "403
        // Forbidden"; nothing here retries.
        registering = false;
        registered = false;
        lastRegistrationError = code + " " + reason;
        Log.d(TAG, "registration failed: " + lastRegistrationError);
        updateIdleState();
    }

    // ---- state ----

    public int getSipClientState() {
        return sipClientState;
    }

    public boolean isSIPLoggedIn() {
        return registered;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * True while any call exists, ringing ones included.
     */
    public boolean isActiveSession() {
        // Counts ringing, held and consulting lines alike, so a single unanswered incoming call
        // already makes this true.
        return sipLines.count() > 0;
    }

    /**
     * True while an answered call exists.
     */
    public boolean isActiveActiveCall() {
        // Iterates a copy of the list.
        for (SIPLine line : new ArrayList<>(sipLines.getLines())) {
            if (line.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isConsultCall() {
        SIPLine line = sipLines.getActiveLine();
        // Any consult state other than DEFAULT counts, so a consult that is still dialing is
        // included.
        return line != null && line.getConsult().getConsultState() != ConsultState.DEFAULT;
    }

    public SIPLines getSipLines() {
        return sipLines;
    }

    public SIPUILines getUILines() {
        // A new SIPUILines is built over the shared lines on each call.
        return new SIPUILines(sipLines);
    }

    public String getDiagInfoString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Registered: ").append(registered ? "yes" : "no").append('\n');
        sb.append("Account: ").append(engine.getAccount() == null ? "-" : engine.getAccount()).append('\n');
        sb.append("Client state: ").append(sipClientState).append('\n');
        sb.append("Lines: ").append(sipLines.count()).append('\n');
        sb.append("Network: ").append(networkAvailable ? "available" : "unavailable").append('\n');
        // An empty error prints "-"; the server start time line appears only once it has been set.
        sb.append("Last registration error: ").append(lastRegistrationError.isEmpty() ? "-" : lastRegistrationError);
        if (lastCallStatisticsServerStartTime != null) {
            sb.append('\n').append("Last call server start: ").append(lastCallStatisticsServerStartTime);
        }
        return sb.toString();
    }

    // ---- outgoing calls ----

    /**
     * Places a call from the primary business number. A call under way waits on hold.
     */
    public void callToNumber(String number, NameEntry contact, Uri contactPhoto) {
        // The engine returns the new session id, or a negative error code that is then narrowed to
        // int for SipInviteFailed.
        long sessionId = engine.call(number, primaryBNumber);
        if (sessionId < 0) {
            Log.d(TAG, "callToNumber error " + sessionId);
            CallStateManager.INSTANCE.sendSipEvent(new SipInviteFailed((int) sessionId));
            // After a failure the dialpad is published again from the unchanged active line.
            commitState();
            return;
        }
        // With null as exception, every connected call not yet held is put on hold before the new
        // line exists.
        holdOtherLines(null);
        SIPLine line = new SIPLine();
        line.setSessionId(sessionId);
        line.setOutgoing(true);
        line.setFromPhone(number);
        line.setContact(contact);
        line.setContactPhoto(contactPhoto);
        line.setBNumber(primaryBNumber);
        line.setTimestamp(System.currentTimeMillis());
        // The new line becomes active; the previous active line stays in the list, held.
        sipLines.getLines().add(line);
        sipLines.setActiveLine(line);
        sipClientState = STATE_IN_CALL;
        // CALL_TRYING lasts until onRemoteRinging or onRemoteAnswered moves the dialpad on.
        CallStateManager.INSTANCE.setDialpadState(DialpadState.CALL_TRYING).commit();
        CallStateManager.INSTANCE.sendSipEvent(new SipCallTrying());
    }

    @Override
    public void onRemoteRinging(long sessionId) {
        // findLine checks only main session ids, so a ringing consult leg or an unknown session is
        // ignored here.
        SIPLine line = sipLines.findLine(sessionId);
        if (line == null) {
            return;
        }
        // Session state true is what commitState maps to IN_CALL.
        line.setSessionState(true);
        if (line == sipLines.getActiveLine()) {
            CallStateManager.INSTANCE.setDialpadState(DialpadState.IN_CALL).commit();
        }
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    @Override
    public void onRemoteAnswered(long sessionId) {
        // Consult legs are checked first because their session ids are stored in SIPConsult and
        // findLine would not match them.
        SIPLine consultLine = sipLines.findConsultLine(sessionId);
        if (consultLine != null) {
            consultLine.getConsult().setConsultState(ConsultState.CONNECTED);
            consultLine.getConsult().setTimestamp(System.currentTimeMillis());
            // With the consult party answered, the merge and transfer buttons are switched on.
            setConferenceButton(true);
            CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
            return;
        }
        SIPLine line = sipLines.findLine(sessionId);
        if (line != null) {
            connected(line);
        }
    }

    @Override
    public void onCallFailed(long sessionId, int code, String reason) {
        Log.d(TAG, "call failed: " + code + " " + reason);
        // A failed consult leg only clears the consult; the held main call stays in the list.
        SIPLine consultLine = sipLines.findConsultLine(sessionId);
        if (consultLine != null) {
            consultLine.getConsult().clear();
            setConferenceButton(false);
        } else {
            SIPLine line = sipLines.findLine(sessionId);
            if (line == null) {
                return;
            }
            // A failed main call leaves the lines; if it was active, a held line or else the first
            // one takes its place.
            sipLines.remove(line);
        }
        // For example, code 486 gives SipInviteBusy and code 404 gives SipInviteFailed(404);
        // consult failures are reported the same way.
        CallStateManager.INSTANCE.sendSipEvent(code == SIP_BUSY_HERE ? new SipInviteBusy() : new SipInviteFailed(code));
        afterLinesChanged();
    }

    // ---- incoming calls ----

    @Override
    public void onIncomingCall(long sessionId, String from, String displayName, String callInfo) {
        // The invite arrived, so the push no longer waits for one.
        incomingCallPushReceived = false;
        ExtendedCallInfo info = parseCallInfo(callInfo);
        // The b-number comes from details.bn of the call info, else the primary business number,
        // else "".
        String bNumber = info != null && info.details != null && info.details.bn != null ? info.details.bn
                : (primaryBNumber == null ? "" : primaryBNumber);
        // The caller counts as validated only when the call info and its caller entry exist and
        // carry the flag.
        boolean validated = info != null && info.details != null && info.details.caller != null
                && info.details.caller.validated;

        SIPLine line = new SIPLine();
        line.setSessionId(sessionId);
        line.setOutgoing(false);
        line.setFromPhone(from);
        line.setDisplayName(displayName);
        line.setBNumber(bNumber);
        line.setRecvCallState(true);
        line.validated = validated;
        line.setTimestamp(System.currentTimeMillis());

        // Counted before the new line is added: any existing line makes this a waiting call.
        boolean callWaiting = sipLines.count() > 0;
        sipLines.getLines().add(line);
        CallStateManager csm = CallStateManager.INSTANCE;
        csm.setLastIncomingCallPhone(line.getFromPhone()).setLastIncomingCallBNumber(bNumber);
        // Only a first call becomes the active line and sets state 2; a waiting call leaves the
        // current active line and the dialpad as they are.
        if (!callWaiting) {
            sipLines.setActiveLine(line);
            sipClientState = STATE_INCOMING;
            csm.setDialpadState(DialpadState.INCOMING_CALL);
        }
        // Publishes the last-incoming values, and the INCOMING_CALL dialpad when it was set above.
        csm.commit();
        csm.setIncomingCallName(line.getDisplayName());
        csm.setIncomingCallPhone(line.getFromPhone());
        csm.setIncomingCallValidated(validated);
        // Voicemail is offered only when the user's no-answer action is VOICEMAIL.
        csm.setIncomingCallVoicemailAvailable(user != null && user.getNoAnswerAction() == NoAnswerAction.VOICEMAIL);
        csm.setIncomingCallDialog(true);
        csm.sendSipEvent(new SipIncomingCall(line.getFromPhone(), bNumber, sessionId, validated));

        if (callWaiting) {
            CallNotificationsManager notifications = notifications();
            if (notifications != null) {
                // An empty display name falls back to the caller's number.
                String name = line.getDisplayName().isEmpty() ? line.getFromPhone() : line.getDisplayName();
                notifications.sendCallWaitingNotification(line.getFromPhone(), name);
            }
        }
    }

    /**
     * Answers the ringing call.
     *
     * @return 0 when answered, below 0 when there is nothing to answer or the engine refused
     */
    public int answerSessionCall() {
        // getIncomingLine prefers the active line, so for a single ringing call that call is
        // answered.
        SIPLine line = sipLines.getIncomingLine();
        if (line == null) {
            return -1;
        }
        // On an engine error the line keeps ringing and the code is returned unchanged.
        int rc = engine.answer(line.getSessionId());
        if (rc < 0) {
            Log.d(TAG, "answer error " + rc);
            return rc;
        }
        // The answered line stops ringing and becomes active, which takes it out of
        // getIncomingLine.
        line.setRecvCallState(false);
        sipLines.setActiveLine(line);
        BaseAudioManager audio = BaseAudioManager.Companion.get();
        audio.setAudioStatus(BaseAudioManager.AudioAction.IN_CALL);
        // Audio goes to call mode and takes voice-call focus before connected publishes the call.
        audio.requestAudioFocus(AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        CallStateManager.INSTANCE.setIncomingCallDialog(false);
        CallStateManager.INSTANCE.sendSipEvent(new SipIncomingCallAnswered());
        // connected sets the session state, starts the timer and stats, and commits the dialpad
        // for the now active line.
        connected(line);
        return rc;
    }

    /**
     * Answers the waiting call and puts the calls under way on hold.
     */
    public void callWaitingAnswerAndHoldOtherLines() {
        SIPLine incoming = sipLines.getIncomingLine();
        if (incoming == null) {
            return;
        }
        // Held lines are skipped and the ringing line is excluded, so only calls in progress go on
        // hold before the answer.
        holdOtherLines(incoming);
        answerSessionCall();
    }

    /**
     * Answers the waiting call and ends the calls under way.
     */
    public void callWaitingAnswerAndHangupOtherLines() {
        SIPLine incoming = sipLines.getIncomingLine();
        if (incoming == null) {
            return;
        }
        // Iterates a copy because remove changes the list and may move the active line; each ended
        // call gets its own SipCallEnd.
        for (SIPLine line : new ArrayList<>(sipLines.getLines())) {
            if (line != incoming) {
                endSession(line);
                sipLines.remove(line);
                CallStateManager.INSTANCE.sendSipEvent(new SipCallEnd(callInfo(line)));
            }
        }
        // Set explicitly because remove may have picked another line as active.
        sipLines.setActiveLine(incoming);
        answerSessionCall();
    }

    /**
     * Turns the waiting call down; the call under way goes on.
     */
    public void callWaitingRejectNewLine() {
        SIPLine incoming = sipLines.getIncomingLine();
        // Only a waiting call is turned down; a ringing line that is itself active, the only call,
        // is left for hangUp.
        if (incoming == null || incoming == sipLines.getActiveLine()) {
            return;
        }
        engine.reject(incoming.getSessionId(), SIP_BUSY_HERE);
        // The waiting line is not active, so removing it leaves the active line unchanged.
        sipLines.remove(incoming);
        CallStateManager.INSTANCE.setIncomingCallDialog(false);
        CallNotificationsManager notifications = notifications();
        if (notifications != null) {
            notifications.clearIncomingCallNotifications();
        }
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    // ---- call control ----

    /**
     * Ends the active call: a ringing one is turned down, one in a consult is handed over to the
     * consult party (attended transfer).
     */
    public void hangUp() {
        // Without an active line there is nothing to end.
        SIPLine line = sipLines.getActiveLine();
        if (line == null) {
            return;
        }
        SIPConsult consult = line.getConsult();
        // A connected call with a consult is transferred to the consult party; on success the
        // engine is not told to hang up here.
        if (consult.getConsultState() != ConsultState.DEFAULT && line.isConnected()) {
            int rc = engine.attendedTransfer(line.getSessionId(), consult.getSessionId());
            if (rc == VoipEngine.OK) {
                consult.clear();
                finish(line);
                return;
            }
            // A failed transfer falls through to endSession, which ends both the consult leg and
            // the call.
            Log.d(TAG, "attended transfer error " + rc);
        }
        // A ringing line is rejected with 603 by endSession, any other is hung up.
        endSession(line);
        finish(line);
    }

    public void hangupAllLines() {
        // Captured before the loop, because each remove may move the active line.
        SIPLine active = sipLines.getActiveLine();
        List<SIPLine> lines = new ArrayList<>(sipLines.getLines());
        if (lines.isEmpty()) {
            return;
        }
        for (SIPLine line : lines) {
            endSession(line);
            sipLines.remove(line);
        }
        // One SipCallEnd is sent for all lines, with the duration of the former active line or,
        // failing that, of the first line.
        CallStateManager.INSTANCE.sendSipEvent(new SipCallEnd(callInfo(active != null ? active : lines.get(0))));
        afterLinesChanged();
    }

    /**
     * These overloads default to the active line; setHold ignores null, unconnected lines and
     * lines already in the asked state.
     */
    public void sendHoldCommand() {
        sendHoldCommand(sipLines.getActiveLine());
    }

    public void sendHoldCommand(SIPLine line) {
        setHold(line, true);
    }

    public void sendUnHoldCommand() {
        sendUnHoldCommand(sipLines.getActiveLine());
    }

    public void sendUnHoldCommand(SIPLine line) {
        setHold(line, false);
    }

    /**
     * Sends a keypad tone (0-9, 10 for *, 11 for #) to whom the user talks with: the consult
     * party once it answered, else the active line.
     */
    public void sendDTMF(int toneIdx) {
        SIPLine line = sipLines.getActiveLine();
        if (line == null) {
            return;
        }
        // Tones go to the consult party once it answered; while the consult still dials they go to
        // the main line.
        long sessionId = line.getConsult().getConsultState() == ConsultState.CONNECTED
                ? line.getConsult().getSessionId() : line.getSessionId();
        int rc = engine.sendDtmf(sessionId, toneIdx);
        if (rc < 0) {
            Log.d(TAG, "sendDTMF error " + rc);
        }
    }

    /**
     * Blind transfer of the active call to number; the call ends here.
     */
    public void sendTransferCommandWithNumber(String number) {
        SIPLine line = sipLines.getActiveLine();
        if (line == null) {
            return;
        }
        // A successful blind transfer removes the line through finish without hanging up the
        // session here.
        int rc = engine.transfer(line.getSessionId(), number);
        if (rc < 0) {
            Log.d(TAG, "transfer error " + rc);
            CallStateManager.INSTANCE.sendSipEvent(new SipInviteFailed(rc));
            commitState();
            return;
        }
        finish(line);
    }

    /**
     * Puts the active call on hold and calls number as its consult leg.
     */
    public void sendDialConsultantCommandWithNumber(String number) {
        SIPLine line = sipLines.getActiveLine();
        // Only an answered active call can start a consult.
        if (line == null || !line.isConnected()) {
            return;
        }
        // The call is held before dialing, so it stays on hold when the consult call fails below.
        setHold(line, true);
        long sessionId = engine.call(number, primaryBNumber);
        if (sessionId < 0) {
            Log.d(TAG, "consult error " + sessionId);
            CallStateManager.INSTANCE.sendSipEvent(new SipInviteFailed((int) sessionId));
            commitState();
            return;
        }
        // The consult leg keeps the new session id, the number and the start time;
        // onRemoteAnswered later sets it CONNECTED.
        line.getConsult().start(sessionId, number, "", null, System.currentTimeMillis());
        CallStateManager.INSTANCE.setDialpadState(DialpadState.IN_CALL).commit();
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    /**
     * Ends the consult leg; the held call stays on hold.
     */
    public void sendDropConsultantCommand() {
        SIPLine line = sipLines.getActiveLine();
        if (line == null || line.getConsult().getConsultState() == ConsultState.DEFAULT) {
            return;
        }
        // The consult session is hung up; setConferenceButton(false) turns the buttons back on,
        // while the main call stays held.
        engine.hangUp(line.getConsult().getSessionId());
        line.getConsult().clear();
        setConferenceButton(false);
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    /**
     * Joins the consult party into the active call, which is taken off hold.
     */
    public void sendMergeCallsCommand() {
        SIPLine line = sipLines.getActiveLine();
        // Merging needs a consult party that has answered.
        if (line == null || line.getConsult().getConsultState() != ConsultState.CONNECTED) {
            return;
        }
        int rc = engine.conference(line.getSessionId(), line.getConsult().getSessionId());
        if (rc < 0) {
            Log.d(TAG, "merge error " + rc);
            return;
        }
        line.getConsult().clear();
        // Hold is cleared locally without an unhold request, and the HOLD button is turned off to
        // match.
        line.setHoldState(false);
        setConferenceButton(false);
        CallStateManager.INSTANCE.setTuiButtonState(TUIButtons.HOLD, null, false, null).commitTui();
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    /**
     * Ends the active call together with its consult leg.
     */
    public void sendTerminateAllCommand() {
        SIPLine line = sipLines.getActiveLine();
        if (line == null) {
            return;
        }
        // endSession hangs up the consult leg before the main session, so both end.
        endSession(line);
        finish(line);
    }

    public void sendMixPanelCallEnd(String category, String screen, String reason, String key, String duration) {
        // The duration is stored under the caller's key, beside Reason and, once known,
        // Server_Start_Time.
        Map<String, String> props = new HashMap<>();
        props.put("Reason", reason);
        props.put(key, duration);
        if (lastCallStatisticsServerStartTime != null) {
            props.put("Server_Start_Time", lastCallStatisticsServerStartTime);
        }
        AnalyticsManager.getInstance().record("Call_End", category, screen, props);
    }

    // ---- remote events ----

    @Override
    public void onRemoteHangUp(long sessionId) {
        // A consult party that hung up only clears the consult; the main call stays held.
        SIPLine consultLine = sipLines.findConsultLine(sessionId);
        if (consultLine != null) {
            consultLine.getConsult().clear();
            setConferenceButton(false);
            CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
            return;
        }
        SIPLine line = sipLines.findLine(sessionId);
        if (line == null) {
            return;
        }
        // When the main party hangs up, a consult leg it had is hung up too.
        if (line.getConsult().getConsultState() != ConsultState.DEFAULT) {
            engine.hangUp(line.getConsult().getSessionId());
            line.getConsult().clear();
        }
        // A ringing line that is not active is a waiting call, so the call under way and its
        // dialpad stay untouched.
        if (line.getRecvCallState() && line != sipLines.getActiveLine()) {
            // A waiting caller gave up: only the offer goes away.
            sipLines.remove(line);
            CallStateManager.INSTANCE.setIncomingCallDialog(false);
            CallNotificationsManager notifications = notifications();
            if (notifications != null) {
                notifications.clearIncomingCallNotifications();
            }
            CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
            return;
        }
        // Any other line ends through finish, which moves the active line or resets everything
        // when none is left.
        finish(line);
    }

    @Override
    public void onPartiesChanged(long sessionId, String partiesJson) {
        // Parties of unknown or consult sessions are ignored.
        SIPLine line = sipLines.findLine(sessionId);
        if (line == null) {
            return;
        }
        ArrayList<ExtendedParties> parties;
        try {
            // A TypeToken carries the generic list type to Gson; malformed JSON is logged and
            // dropped.
            parties = gson.fromJson(partiesJson, new TypeToken<ArrayList<ExtendedParties>>() { }.getType());
        } catch (RuntimeException e) {
            Log.d(TAG, "parties error: " + e.getMessage());
            return;
        }
        // JSON null gives a null list, which leaves the stored parties as they are.
        if (parties == null) {
            return;
        }
        line.setParties(parties);
        CallStateManager.INSTANCE.sendSipEvent(new SipCallPartiesChanged(new ArrayList<>(parties)));
    }

    // ---- internals ----

    private void connected(SIPLine line) {
        // The timestamp is reset here, so callInfo measures talk time from the answer.
        line.setSessionState(true);
        line.setConnected(true);
        line.setTimestamp(System.currentTimeMillis());
        sipClientState = STATE_IN_CALL;
        // Only the active line drives the dialpad; a background line that connects leaves it
        // unchanged.
        if (line == sipLines.getActiveLine()) {
            commitState();
        }
        CallStateManager.INSTANCE.sendSipEvent(new SipMainCallActive(new ArrayList<>(line.getParties()), true));
        CallNotificationsManager notifications = notifications();
        if (notifications != null) {
            String name = line.getDisplayName().isEmpty() ? line.getFromPhone() : line.getDisplayName();
            notifications.startCall(name, line.getFromPhone());
        }
        MightyCallApplication app = MightyCallApplication.getInstance();
        if (app != null) {
            app.callConnected();
        }
        // Removing before posting keeps at most one stats task pending when several lines connect.
        handler.removeCallbacks(statsTask);
        handler.postDelayed(statsTask, STATS_PERIOD);
    }

    /**
     * Ends a call's session in the engine, with its consult leg.
     */
    private void endSession(SIPLine line) {
        SIPConsult consult = line.getConsult();
        // A consult leg of any state is hung up and cleared before the main session ends.
        if (consult.getConsultState() != ConsultState.DEFAULT) {
            engine.hangUp(consult.getSessionId());
            consult.clear();
        }
        // A ringing incoming line is rejected with 603; an outgoing or answered one is hung up.
        if (line.getRecvCallState()) {
            engine.reject(line.getSessionId(), SIP_DECLINE);
        } else {
            engine.hangUp(line.getSessionId());
        }
    }

    /**
     * The line is over: it leaves the lines and the screens learn of it.
     */
    private void finish(SIPLine line) {
        // remove picks the next active line before the event and the state update run.
        sipLines.remove(line);
        CallStateManager.INSTANCE.sendSipEvent(new SipCallEnd(callInfo(line)));
        afterLinesChanged();
    }

    private SipCallInfo callInfo(SIPLine line) {
        // Seconds since connected, truncated; for example a timestamp of 10000 ms and a clock of
        // 75500 ms give 65. An unanswered line gives 0.
        long duration = line.isConnected() ? (System.currentTimeMillis() - line.getTimestamp()) / 1000 : 0;
        return new SipCallInfo(line.isOutgoing(), duration);
    }

    /**
     * Sets the client state and the dialpad from the lines left.
     */
    private void afterLinesChanged() {
        // With no line left the stats stop, the quality indicator gets null stats, audio is reset
        // and the dialpad returns to DEFAULT.
        if (sipLines.count() == 0) {
            handler.removeCallbacks(statsTask);
            CallStateManager.INSTANCE.processAudioStats(null, false);
            // SIPLines.clear unmutes, turns the speaker off, sets the audio status IDLE and gives
            // up audio focus.
            sipLines.clear(BaseAudioManager.Companion.get());
            // The idle state depends on whether the account is still registered: 1 if so, else 0.
            sipClientState = registered ? STATE_REGISTERED : STATE_IDLE;
            setConferenceButton(false);
            CallStateManager.INSTANCE.setIncomingCallDialog(false);
            CallStateManager.INSTANCE.setDialpadState(DialpadState.DEFAULT).commit();
            CallNotificationsManager notifications = notifications();
            if (notifications != null) {
                notifications.clearCallNotifications();
            }
            return;
        }
        // With lines left, the dialpad and client state follow the current active line.
        commitState();
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    /**
     * Publishes the dialpad state the active line calls for.
     */
    private void commitState() {
        // The dialpad is chosen in order: no active line gives DEFAULT, ringing gives
        // INCOMING_CALL, a session state gives IN_CALL, else CALL_TRYING.
        SIPLine active = sipLines.getActiveLine();
        DialpadState state;
        if (active == null) {
            state = DialpadState.DEFAULT;
        } else if (active.getRecvCallState()) {
            state = DialpadState.INCOMING_CALL;
        } else if (active.getSessionState()) {
            state = DialpadState.IN_CALL;
        } else {
            state = DialpadState.CALL_TRYING;
        }
        if (active == null) {
            sipClientState = registered ? STATE_REGISTERED : STATE_IDLE;
        } else if (active.getRecvCallState() && sipLines.count() == 1) {
            sipClientState = STATE_INCOMING;
        } else {
            sipClientState = STATE_IN_CALL;
        }
        if (active != null) {
            // The HOLD button mirrors the active line's hold state.
            CallStateManager.INSTANCE.setTuiButtonState(TUIButtons.HOLD, null, active.getHoldState(), null).commitTui();
        }
        CallStateManager.INSTANCE.setDialpadState(state).commit();
    }

    private void setHold(SIPLine line, boolean hold) {
        // Null lines, unanswered lines and lines already in the asked state cause no engine
        // request.
        if (line == null || !line.isConnected() || line.getHoldState() == hold) {
            return;
        }
        int rc = hold ? engine.hold(line.getSessionId()) : engine.unhold(line.getSessionId());
        if (rc < 0) {
            Log.d(TAG, (hold ? "hold" : "unhold") + " error " + rc);
            return;
        }
        // The local hold state changes only after the engine accepted the request.
        line.setHoldState(hold);
        // Only the active line's hold drives the HOLD button; every change still sends
        // SipLinesChanged.
        if (line == sipLines.getActiveLine()) {
            CallStateManager.INSTANCE.setTuiButtonState(TUIButtons.HOLD, null, hold, null).commitTui();
        }
        CallStateManager.INSTANCE.sendSipEvent(new SipLinesChanged());
    }

    private void holdOtherLines(SIPLine except) {
        // Iterates a copy of the list; lines that are held, not connected, or the exception are
        // skipped.
        for (SIPLine line : new ArrayList<>(sipLines.getLines())) {
            if (line != except && line.isConnected() && !line.getHoldState()) {
                setHold(line, true);
            }
        }
    }

    /**
     * The merge button shows while a consult party is on the line, and the transfer button hands
     * the call to it. Once the consult is over, the buttons its dialing turned off work again.
     */
    private void setConferenceButton(boolean visible) {
        CallStateManager csm = CallStateManager.INSTANCE;
        // CONFERENCE gets the visible flag in its first and last argument; TRANSFER gets true in
        // its first in both cases.
        csm.setTuiButtonState(TUIButtons.CONFERENCE, visible, null, visible);
        csm.setTuiButtonState(TUIButtons.TRANSFER, true, null, null);
        if (!visible) {
            // Only when the consult is over are HOLD, EXTENSION and ADD_CALL set back to true.
            for (TUIButtons button : new TUIButtons[] {TUIButtons.HOLD, TUIButtons.EXTENSION, TUIButtons.ADD_CALL}) {
                csm.setTuiButtonState(button, true, null, null);
            }
        }
        // One commitTui publishes all the button changes together.
        csm.commitTui();
    }

    private void updateIdleState() {
        // With calls present the state is left to the call logic; only an empty store follows the
        // registration.
        if (sipLines.count() == 0) {
            sipClientState = registered ? STATE_REGISTERED : STATE_IDLE;
        }
    }

    /**
     * Every few seconds of an answered call the engine's media counters reach the quality
     * indicator; without a network all packets since the last sample count as lost.
     */
    private void collectAudioStats() {
        SIPLine line = sipLines.getActiveLine();
        // A missing or unanswered active line stops the loop, since nothing is posted again;
        // connected restarts it.
        if (line == null || !line.isConnected()) {
            return;
        }
        VoipEngine.Statistics s = engine.getStatistics(line.getSessionId());
        if (s != null) {
            SIPAudioStats stats = new SIPAudioStats(s.recvPackets, s.sentPackets, s.recvPacketsLost,
                    s.sentPacketsLost, s.jitter);
            // Offline, the sample is also reported as a full loss before the normal processing
            // with the offline flag.
            if (!networkAvailable) {
                CallStateManager.INSTANCE.processFullLossStats(stats);
            }
            CallStateManager.INSTANCE.processAudioStats(stats, !networkAvailable);
        }
        // The next sample is posted even when the engine returned no statistics.
        handler.postDelayed(statsTask, STATS_PERIOD);
    }

    private ExtendedCallInfo parseCallInfo(String callInfo) {
        // Null or empty call info gives null without parsing, and so does malformed JSON below;
        // onIncomingCall then uses its fallbacks.
        if (callInfo == null || callInfo.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(callInfo, ExtendedCallInfo.class);
        } catch (RuntimeException e) {
            Log.d(TAG, "call info error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Null when the application object is not available, so every caller checks it before use.
     */
    private static CallNotificationsManager notifications() {
        MightyCallApplication app = MightyCallApplication.getInstance();
        return app != null ? app.callNotificationsManager : null;
    }

    private static int sipPort(User user) {
        try {
            // For example "5080" gives 5080, while a null or non-numeric port throws and gives the
            // standard SIP port 5060.
            return Integer.parseInt(user.getSipPort());
        } catch (RuntimeException e) {
            return 5060;
        }
    }

    private static boolean sameAccount(User a, User b) {
        // Accounts match only when user name, password, host and port all match.
        return equal(a.getSipAuthUser(), b.getSipAuthUser()) && equal(a.getSippwd(), b.getSippwd())
                && equal(a.getSipHost(), b.getSipHost()) && equal(a.getSipPort(), b.getSipPort());
    }

    private static boolean equal(String a, String b) {
        // Null-safe equality: two nulls are equal, null and a value are not.
        return a == null ? b == null : a.equals(b);
    }
}
