package com.almenix.mightycall.sip;

import com.almenix.mightycall.managers.audio.BaseAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls of the SIP client. The active line is the one the user talks on or is offered; the
 * others wait on hold or ring as call waiting.
 */
public class SIPLines {
    private final List<SIPLine> lines = new ArrayList<>();
    private SIPLine activeLine;

    public List<SIPLine> getLines() {
        return lines;
    }

    public SIPLine getActiveLine() {
        return activeLine;
    }

    public void setActiveLine(SIPLine line) {
        activeLine = line;
    }

    public int count() {
        return lines.size();
    }

    public SIPLine findLine(long sessionId) {
        for (SIPLine line : lines) {
            if (line.getSessionId() == sessionId) {
                return line;
            }
        }
        return null;
    }

    /**
     * The line whose consult leg has this session, or null.
     */
    public SIPLine findConsultLine(long sessionId) {
        for (SIPLine line : lines) {
            if (line.getConsult().getSessionId() == sessionId) {
                return line;
            }
        }
        return null;
    }

    /**
     * A line other than the active one that waits on hold, or null.
     */
    public SIPLine getLineOnHold() {
        for (SIPLine line : lines) {
            if (line != activeLine && line.getHoldState()) {
                return line;
            }
        }
        return null;
    }

    /**
     * A ringing incoming line, the active one first, or null.
     */
    public SIPLine getIncomingLine() {
        if (activeLine != null && activeLine.getRecvCallState()) {
            return activeLine;
        }
        for (SIPLine line : lines) {
            if (line.getRecvCallState()) {
                return line;
            }
        }
        return null;
    }

    /**
     * True while a new call rings beside a call already under way.
     */
    public boolean isCallWaitingIncoming() {
        SIPLine incoming = getIncomingLine();
        if (incoming == null) {
            return false;
        }
        for (SIPLine line : lines) {
            if (line != incoming && !line.getRecvCallState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a line; when it was the active one, a line on hold (else any other) takes its place.
     */
    public void remove(SIPLine line) {
        lines.remove(line);
        if (activeLine == line) {
            SIPLine next = null;
            for (SIPLine other : lines) {
                if (other.getHoldState()) {
                    next = other;
                    break;
                }
            }
            activeLine = next != null ? next : (lines.isEmpty() ? null : lines.get(0));
        }
    }

    /**
     * Forgets every line and gives the audio back to the rest of the device.
     */
    public void clear(BaseAudioManager audioManager) {
        lines.clear();
        activeLine = null;
        if (audioManager != null) {
            audioManager.setMicrophoneMuteState(false);
            audioManager.setSpeakerState(false);
            audioManager.setAudioStatus(BaseAudioManager.AudioAction.IDLE);
            audioManager.abandonAudioFocus();
        }
    }

    @Override
    public String toString() {
        return "SIPLines(count=" + lines.size() + ", activeLine=" + activeLine + ")";
    }
}
