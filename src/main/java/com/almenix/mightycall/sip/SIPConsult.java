package com.almenix.mightycall.sip;

import android.net.Uri;

import com.almenix.mightycall.managers.state.ConsultState;
import com.almenix.mightycall.ui.dialpad.parties.CallOverlayIcon;

/**
 * The consult leg of a line: a second call placed while the line's party waits on hold. DEFAULT
 * means there is none.
 */
public class SIPConsult {
    private long sessionId = -1;
    private ConsultState consultState = ConsultState.DEFAULT;
    private String phone = "";
    private String displayName = "";
    private Uri contactPhoto;
    private long timestamp;

    public long getSessionId() {
        return sessionId;
    }

    public ConsultState getConsultState() {
        return consultState;
    }

    public void setConsultState(ConsultState consultState) {
        this.consultState = consultState;
    }

    public String getPhone() {
        return phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getContactPhoto() {
        return contactPhoto;
    }

    /**
     * Dialing time until the consult party answers, then the time of the answer.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CallOverlayIcon getOverlayIcon() {
        switch (consultState) {
            case DIALING:
                return CallOverlayIcon.OUTGOING;
            case HOLD:
                return CallOverlayIcon.HOLD;
            default:
                return CallOverlayIcon.TALKING;
        }
    }

    /**
     * Starts a new consult leg in DIALING.
     */
    public void start(long sessionId, String phone, String displayName, Uri contactPhoto, long timestamp) {
        this.sessionId = sessionId;
        this.phone = phone == null ? "" : phone;
        this.displayName = displayName == null ? "" : displayName;
        this.contactPhoto = contactPhoto;
        this.timestamp = timestamp;
        this.consultState = ConsultState.DIALING;
    }

    /**
     * Back to DEFAULT: the line has no consult leg.
     */
    public void clear() {
        sessionId = -1;
        phone = "";
        displayName = "";
        contactPhoto = null;
        timestamp = 0;
        consultState = ConsultState.DEFAULT;
    }

    @Override
    public String toString() {
        return "SIPConsult(sessionId=" + sessionId + ", consultState=" + consultState + ")";
    }
}
