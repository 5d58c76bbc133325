package com.almenix.mightycall.sip;

import android.net.Uri;

import com.almenix.mightycall.models.models.ExtendedParties;
import com.almenix.mightycall.models.types.NameEntry;
import com.almenix.mightycall.ui.dialpad.parties.CallOverlayIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of the SIP client: an outgoing call from dialing on, or an incoming one from its invite
 * on. recvCallState is set while an incoming call rings; sessionState once the call is under way
 * (ringing at the far end or answered); connected once it is answered.
 */
public class SIPLine {
    private long sessionId = -1;
    private String fromPhone = "";
    private String displayName = "";
    private String bNumber = "";
    private NameEntry contact;
    private Uri contactPhoto;
    private long timestamp;
    private boolean holdState;
    private boolean outgoing;
    private boolean sessionState;
    private boolean recvCallState;
    private boolean connected;
    /** The server vouches for the caller's number. */
    public boolean validated;
    private List<ExtendedParties> parties = new ArrayList<>();
    private final SIPConsult consult = new SIPConsult();

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public void setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone == null ? "" : fromPhone;
    }

    /**
     * The contact's name when there is one, else the name the call came with.
     */
    public String getDisplayName() {
        if (contact != null && !contact.getName().trim().isEmpty()) {
            return contact.getName();
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    /**
     * The business number the call was placed from or came in to.
     */
    public String getBNumber() {
        return bNumber;
    }

    public void setBNumber(String bNumber) {
        this.bNumber = bNumber == null ? "" : bNumber;
    }

    public NameEntry getContact() {
        return contact;
    }

    public void setContact(NameEntry contact) {
        this.contact = contact;
    }

    public Uri getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(Uri contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    /**
     * When the call was placed or came in, and again when it is answered; call times count from
     * here.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean getHoldState() {
        return holdState;
    }

    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public boolean getSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }

    public boolean getRecvCallState() {
        return recvCallState;
    }

    public void setRecvCallState(boolean recvCallState) {
        this.recvCallState = recvCallState;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isValidated() {
        return validated;
    }

    public List<ExtendedParties> getParties() {
        return parties;
    }

    public void setParties(List<ExtendedParties> parties) {
        this.parties = parties == null ? new ArrayList<>() : parties;
    }

    public SIPConsult getConsult() {
        return consult;
    }

    public CallOverlayIcon getOverlayIcon() {
        if (recvCallState) {
            return CallOverlayIcon.INCOMING;
        }
        if (holdState) {
            return CallOverlayIcon.HOLD;
        }
        if (outgoing && !connected) {
            return CallOverlayIcon.OUTGOING;
        }
        return CallOverlayIcon.TALKING;
    }

    @Override
    public String toString() {
        return "SIPLine(sessionId=" + sessionId + ", outgoing=" + outgoing + ", recvCallState=" + recvCallState
                + ", sessionState=" + sessionState + ", connected=" + connected + ", holdState=" + holdState
                + ", consult=" + consult + ")";
    }
}
