/*
 * Plain holder for a VoIP request's outcome: an integer result code and a presence string, both
 * filled through setters after the no-argument constructor.
 */
package com.almenix.mightycall.models.types;

public class VoipRequestResult implements MightyCallType {
    private String presence;
    private int result;

    public VoipRequestResult() {
    }

    public String getPresence() {
        return presence;
    }

    public int getResult() {
        return result;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
