/*
 * Holds the details of one incoming call: caller name and phone, the called number, widget type
 * and name, a teammate flag, a session id and a nullable validation flag. After construction only
 * the caller name and phone can change, through their setters, and every other field is final.
 * toString builds a readable text in which both phone numbers pass through maskPhoneNumber, and a
 * missing number shows as "empty".
 */
package com.almenix.mightycall.ui.call;

import com.almenix.mightycall.util.ext.StringExtKt;

public final class IncomingCall {
    public static final int $stable = 8;
    private final String callToBn;
    private final String widgetName;
    private final String widgetType;
    private final boolean isTeammate;
    /**
     * Boxed, so it can be null as well as true or false; toString prints a null here as "null".
     */
    private final Boolean isValidated;
    /**
     * Not final, unlike the fields above, so setCallerName and setCallerPhone can replace these
     * values after construction.
     */
    private String callerName;
    private String callerPhone;
    /**
     * Has no getter and is read only by toString.
     */
    private final long sessionId;

    public IncomingCall(String callerName, String callerPhone, String callToBn, String widgetType, String widgetName,
                        boolean isTeammate, long sessionId, Boolean isValidated) {
        this.callerName = callerName;
        this.callerPhone = callerPhone;
        this.callToBn = callToBn;
        this.widgetType = widgetType;
        this.widgetName = widgetName;
        this.isTeammate = isTeammate;
        this.sessionId = sessionId;
        this.isValidated = isValidated;
    }

    public final String getCallToBn() {
        return this.callToBn;
    }

    public final String getCallerName() {
        return this.callerName;
    }

    public final String getCallerPhone() {
        return this.callerPhone;
    }

    public final String getWidgetName() {
        return this.widgetName;
    }

    public final String getWidgetType() {
        return this.widgetType;
    }

    public final boolean isTeammate() {
        return this.isTeammate;
    }

    public final Boolean isValidated() {
        return this.isValidated;
    }

    public final void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public final void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }

    @Override
    public String toString() {
        String callerPhone = this.callerPhone;
        // The assignment inside the condition does the masking; a null phone, or a null result
        // from maskPhoneNumber, falls back to "empty".
        if (callerPhone == null || (callerPhone = StringExtKt.maskPhoneNumber(callerPhone)) == null) {
            callerPhone = "empty";
        }
        String callToBn = this.callToBn;
        // A null callToBn stays null here and becomes "empty" only when it is appended below.
        callToBn = callToBn != null ? StringExtKt.maskPhoneNumber(callToBn) : null;
        // Only the two numbers are masked; callerName, widgetType and widgetName are appended as
        // stored, so a null prints as "null".
        String callerName = this.callerName;
        String widgetType = this.widgetType;
        String widgetName = this.widgetName;
        boolean isTeammate = this.isTeammate;
        long sessionId = this.sessionId;
        Boolean isValidated = this.isValidated;
        StringBuilder sb = new StringBuilder("IncomingCall(callerName=");
        sb.append(callerName);
        sb.append(", callerPhone=");
        sb.append(callerPhone);
        sb.append(", callToBn=");
        sb.append(callToBn != null ? callToBn : "empty");
        sb.append(", widgetType=");
        sb.append(widgetType);
        sb.append(", widgetName=");
        sb.append(widgetName);
        sb.append(", isTeammate=");
        sb.append(isTeammate);
        sb.append(", sessionId=");
        sb.append(sessionId);
        sb.append(", isValidated=");
        sb.append(isValidated);
        sb.append(")");
        return sb.toString();
    }
}
