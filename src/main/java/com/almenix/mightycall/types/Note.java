/*
 * A note entry with a creation time, an author login, text and an auto-note flag. The getters turn
 * a null login or null text into "" and a null flag into false.
 */
package com.almenix.mightycall.types;

public class Note {

    private static final String EMPTY_STRING = "";
    private long mCreated;
    private String mLogin;
    private String mNote;
    private Boolean mAutoNote;

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long mCreated) {
        this.mCreated = mCreated;
    }

    public String getLogin() {
        if (mLogin == null) {
            return EMPTY_STRING;
        } else {
            return mLogin;
        }
    }

    public void setLogin(String agent) {
        this.mLogin = agent;
    }

    public String getNote() {
        if (mNote == null) {
            return EMPTY_STRING;
        } else {
            return mNote;
        }
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public Boolean isAutoNote() {
        return mAutoNote != null && mAutoNote;
    }

    public void setAutoNote(Boolean autoNote) {
        this.mAutoNote = autoNote;
    }
}
