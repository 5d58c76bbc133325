// Stand-in for the vendor's native VoIP SDK (SIP registration, call signalling and media) that the app loads as a native library.
package stubs.sipengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One engine per process, like the device it stands for. The app side registers, places, answers,
 * holds and ends calls; the remote side (a test or the start command) answers, rejects, rings in
 * and hangs up through the remote* and incomingCall commands. Every event the remote side causes
 * reaches the listener on the main looper. Results below 0 are errors.
 */
public final class VoipEngine {
    public static final int OK = 0;
    public static final int ERR_NOT_REGISTERED = -1;
    public static final int ERR_NO_SESSION = -2;
    public static final int ERR_BAD_STATE = -3;
    public static final int ERR_BAD_ARGUMENT = -4;

    /** Media frames of 20 ms: packets each way per second of talk. */
    private static final int PACKETS_PER_SECOND = 50;

    public enum State { CALLING, RINGING, INCOMING, CONNECTED, CLOSED }

    public interface Listener {
        void onRegistered();
        void onRegistrationFailed(int code, String reason);
        void onIncomingCall(long sessionId, String from, String displayName, String callInfo);
        void onRemoteRinging(long sessionId);
        void onRemoteAnswered(long sessionId);
        void onCallFailed(long sessionId, int code, String reason);
        void onRemoteHangUp(long sessionId);
        void onPartiesChanged(long sessionId, String partiesJson);
    }

    public static final class Session {
        public final long id;
        public final boolean outgoing;
        public final String remote;
        final String displayName;
        final String callInfo;
        final List<String> parties = new ArrayList<>();
        final StringBuilder dtmf = new StringBuilder();
        State state;
        boolean held;
        String transferredTo;
        long talkStart;
        long talkMillis;

        Session(long id, boolean outgoing, String remote, String displayName, String callInfo, State state) {
            this.id = id;
            this.outgoing = outgoing;
            this.remote = remote;
            this.displayName = displayName;
            this.callInfo = callInfo;
            this.state = state;
            parties.add(remote);
        }

        public synchronized State getState() { return state; }
        public synchronized boolean isHeld() { return held; }
        public synchronized String getDtmf() { return dtmf.toString(); }
        public synchronized List<String> getParties() { return new ArrayList<>(parties); }
        public synchronized String getTransferredTo() { return transferredTo; }
        /** The caller id an outgoing call was placed with. */
        public String getCallInfo() { return callInfo; }

        /** Media flows only while connected and not on hold. */
        synchronized long talkMillis(long now) {
            return talkMillis + (talkStart > 0 ? now - talkStart : 0);
        }

        synchronized void setTalking(boolean talking, long now) {
            if (talking && talkStart == 0) talkStart = now;
            if (!talking && talkStart > 0) { talkMillis += now - talkStart; talkStart = 0; }
        }
    }

    /** Media counters of one session, as the SDK reports them. */
    public static final class Statistics {
        public final int recvPackets, sentPackets, recvPacketsLost, sentPacketsLost, jitter;

        Statistics(int recvPackets, int sentPackets, int recvPacketsLost, int sentPacketsLost, int jitter) {
            this.recvPackets = recvPackets;
            this.sentPackets = sentPackets;
            this.recvPacketsLost = recvPacketsLost;
            this.sentPacketsLost = sentPacketsLost;
            this.jitter = jitter;
        }
    }

    private static final VoipEngine INSTANCE = new VoipEngine();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final List<Session> waitingForRegistration = new ArrayList<>();
    private Listener listener;
    private long nextId = 1;
    private boolean registered;
    private String account;
    private boolean serverReachable = true;
    private double packetLossPercent;
    private int jitter;

    public static VoipEngine getInstance() {
        return INSTANCE;
    }

    private VoipEngine() { }

    /**
     * Starts the engine for one client: earlier sessions and the registration are gone.
     */
    public synchronized void initialize(Listener listener) {
        this.listener = listener;
        sessions.clear();
        waitingForRegistration.clear();
        registered = false;
        account = null;
    }

    // ---- app side ----

    /** Answers later through onRegistered or onRegistrationFailed. */
    public synchronized int register(String user, String password, String host, int port) {
        if (isBlank(user) || isBlank(password) || isBlank(host) || port <= 0 || port > 65535) {
            post(l -> l.onRegistrationFailed(400, "Bad account"));
            return ERR_BAD_ARGUMENT;
        }
        if (!serverReachable) {
            registered = false;
            post(l -> l.onRegistrationFailed(408, "Request Timeout"));
            return OK;
        }
        registered = true;
        account = user + "@" + host + ":" + port;
        post(Listener::onRegistered);
        // Calls the server held while this account was away ring now.
        for (Session s : waitingForRegistration) {
            if (s.state == State.INCOMING) post(l -> l.onIncomingCall(s.id, s.remote, s.displayName, s.callInfo));
        }
        waitingForRegistration.clear();
        return OK;
    }

    public synchronized void unregister() {
        registered = false;
        account = null;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized String getAccount() {
        return account;
    }

    /** @return the new session's id, or an error below 0 */
    public synchronized long call(String callee, String callerId) {
        if (!registered) return ERR_NOT_REGISTERED;
        if (isBlank(callee)) return ERR_BAD_ARGUMENT;
        Session s = new Session(nextId++, true, callee, null, callerId, State.CALLING);
        sessions.put(s.id, s);
        // The far end is reached and rings.
        main.post(() -> {
            synchronized (VoipEngine.this) {
                if (s.state != State.CALLING) return;
                s.state = State.RINGING;
            }
            notify(l -> l.onRemoteRinging(s.id));
        });
        return s.id;
    }

    public synchronized int answer(long sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (s.state != State.INCOMING) return ERR_BAD_STATE;
        connect(s);
        return OK;
    }

    public synchronized int reject(long sessionId, int code) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (s.state != State.INCOMING) return ERR_BAD_STATE;
        close(s);
        return OK;
    }

    /** Cancels a call not yet answered or ends a connected one. */
    public synchronized int hangUp(long sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null || s.state == State.CLOSED) return ERR_NO_SESSION;
        close(s);
        return OK;
    }

    public synchronized int hold(long sessionId) {
        return setHeld(sessionId, true);
    }

    public synchronized int unhold(long sessionId) {
        return setHeld(sessionId, false);
    }

    public synchronized int sendDtmf(long sessionId, int tone) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (s.state != State.CONNECTED) return ERR_BAD_STATE;
        if (tone < 0 || tone > 11) return ERR_BAD_ARGUMENT;
        s.dtmf.append("0123456789*#".charAt(tone));
        return OK;
    }

    /** Blind transfer: the remote party is sent on to target and this session ends. */
    public synchronized int transfer(long sessionId, String target) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (s.state != State.CONNECTED || isBlank(target)) return ERR_BAD_STATE;
        s.transferredTo = target;
        close(s);
        return OK;
    }

    /** Attended transfer: the parties of both sessions are joined and both sessions end here. */
    public synchronized int attendedTransfer(long sessionId, long consultSessionId) {
        Session s = sessions.get(sessionId);
        Session c = sessions.get(consultSessionId);
        if (s == null || c == null) return ERR_NO_SESSION;
        if (s.state != State.CONNECTED || c.state == State.CLOSED || c.state == State.INCOMING) return ERR_BAD_STATE;
        s.transferredTo = c.remote;
        close(c);
        close(s);
        return OK;
    }

    /** Joins the consult session's parties into the main session, which is taken off hold. */
    public synchronized int conference(long sessionId, long consultSessionId) {
        Session s = sessions.get(sessionId);
        Session c = sessions.get(consultSessionId);
        if (s == null || c == null) return ERR_NO_SESSION;
        if (s.state != State.CONNECTED || c.state != State.CONNECTED) return ERR_BAD_STATE;
        for (String p : c.parties) if (!s.parties.contains(p)) s.parties.add(p);
        close(c);
        s.held = false;
        s.setTalking(true, now());
        postParties(s);
        return OK;
    }

    public synchronized Statistics getStatistics(long sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) return null;
        int packets = (int) (s.talkMillis(now()) * PACKETS_PER_SECOND / 1000);
        int lost = (int) Math.round(packets * packetLossPercent / 100.0);
        return new Statistics(packets - lost, packets, lost, 0, jitter);
    }

    // ---- remote side: commands of a test or the start command ----

    /** A call for this account arrives; it rings once the account is registered. */
    public synchronized long incomingCall(String from, String displayName, String callInfo) {
        Session s = new Session(nextId++, false, from, displayName, callInfo, State.INCOMING);
        sessions.put(s.id, s);
        if (registered) post(l -> l.onIncomingCall(s.id, from, displayName, callInfo));
        else waitingForRegistration.add(s);
        return s.id;
    }

    public synchronized int remoteAnswer(long sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (!s.outgoing || (s.state != State.CALLING && s.state != State.RINGING)) return ERR_BAD_STATE;
        connect(s);
        post(l -> l.onRemoteAnswered(sessionId));
        return OK;
    }

    /** The far end turns the call down, e.g. 486 busy or 603 decline. */
    public synchronized int remoteReject(long sessionId, int code) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (!s.outgoing || (s.state != State.CALLING && s.state != State.RINGING)) return ERR_BAD_STATE;
        close(s);
        String reason = code == 486 ? "Busy Here" : "Declined";
        post(l -> l.onCallFailed(sessionId, code, reason));
        return OK;
    }

    /** The far end hangs up, or the caller of a ringing incoming call gives up. */
    public synchronized int remoteHangUp(long sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null || s.state == State.CLOSED) return ERR_NO_SESSION;
        close(s);
        waitingForRegistration.remove(s);
        post(l -> l.onRemoteHangUp(sessionId));
        return OK;
    }

    /** With the server unreachable, registrations time out. */
    public synchronized void setServerReachable(boolean reachable) {
        serverReachable = reachable;
        if (!reachable) registered = false;
    }

    /** Network quality of the media path from now on. */
    public synchronized void setNetwork(double packetLossPercent, int jitter) {
        this.packetLossPercent = packetLossPercent;
        this.jitter = jitter;
    }

    public synchronized Session session(long sessionId) {
        return sessions.get(sessionId);
    }

    /** The newest session with this remote number, or null. */
    public synchronized Session findSession(String remote) {
        Session found = null;
        for (Session s : sessions.values()) if (s.remote.equals(remote)) found = s;
        return found;
    }

    /** A fresh device on a good network with the server up. */
    public synchronized void reset() {
        sessions.clear();
        waitingForRegistration.clear();
        registered = false;
        account = null;
        serverReachable = true;
        packetLossPercent = 0;
        jitter = 0;
    }

    // ---- internals ----

    private int setHeld(long sessionId, boolean held) {
        Session s = sessions.get(sessionId);
        if (s == null) return ERR_NO_SESSION;
        if (s.state != State.CONNECTED) return ERR_BAD_STATE;
        s.held = held;
        s.setTalking(!held, now());
        return OK;
    }

    private void connect(Session s) {
        s.state = State.CONNECTED;
        s.setTalking(true, now());
        postParties(s);
    }

    private void close(Session s) {
        s.setTalking(false, now());
        s.state = State.CLOSED;
    }

    private void postParties(Session s) {
        StringBuilder json = new StringBuilder("[");
        for (String p : s.parties) {
            if (json.length() > 1) json.append(',');
            json.append("{\"phone\":\"").append(p.replace("\"", "")).append("\"}");
        }
        String parties = json.append(']').toString();
        post(l -> l.onPartiesChanged(s.id, parties));
    }

    private interface Event { void deliver(Listener l); }

    private void post(Event event) {
        main.post(() -> notify(event));
    }

    private void notify(Event event) {
        Listener l;
        synchronized (this) { l = listener; }
        if (l != null) event.deliver(l);
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
