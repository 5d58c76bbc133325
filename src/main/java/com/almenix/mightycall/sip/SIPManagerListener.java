/*
 * Callback contract for call-state events: an implementer hears of incoming, answered, failed and
 * ended calls. It also hears of main and consult call transitions along with the current list of
 * parties, of caller and party changes, and of whether call controls are enabled.
 */
package com.almenix.mightycall.sip;

import java.util.ArrayList;

public interface SIPManagerListener {

    void onIncomingCall(String sessionId, String phoneNumber);

    void onConsultCallActive(ArrayList<String> callParties);

    void onMainCallOnHold(ArrayList<String> callParties);

    void onMainCallDisconnected(ArrayList<String> callParties);

    void onConsultCallDisconneted();

    void onIncomingCallAnswered(String sessionId);

    void onCallEnd();

    void onControlEnabled(boolean state);

    void onMainCallActive(ArrayList<String> callParties, boolean isConference);

    void onConsultCallDialing(ArrayList<String> callParties);

    void onAllOnHold(ArrayList<String> callParties);

    void onCallTrying();

    void onCallConnected();

    void onMainCallActiveWConsult(ArrayList<String> callParties);

    void onCallerChanged(String caller);

    void onCallFailed();

    void onCallPartiesChanged(ArrayList<String> callParties);
}
