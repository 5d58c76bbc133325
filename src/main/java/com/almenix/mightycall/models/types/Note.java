/*
 * Note model whose getters replace null with defaults: login and note text become an empty string,
 * and a missing auto-note flag reads as false. The creation time is a primitive long, so an unset
 * value reads as 0.
 */
package com.almenix.mightycall.models.types;

public class Note {

    private static final String EMPTY_STRING = "";

    private long mCreated;
    private Boolean mAutoNote;
    private String mLogin, mNote;

    public long getCreated() {
        return mCreated;
    }

    public String getLogin() {
        return null == mLogin ? EMPTY_STRING : mLogin;
    }

    public String getNote() {
        return null == mNote ? EMPTY_STRING : mNote;
    }

    /**
     * Returns a boxed Boolean that is never null, because the null case is folded into false.
     */
    public Boolean isAutoNote() {
        return null != mAutoNote && mAutoNote;
    }

    public void setAutoNote(final Boolean autoNote) {
        this.mAutoNote = autoNote;
    }

    public void setCreated(final long mCreated) {
        this.mCreated = mCreated;
    }

    public void setLogin(final String login) {
        this.mLogin = login;
    }

    public void setNote(final String mNote) {
        this.mNote = mNote;
    }
}
