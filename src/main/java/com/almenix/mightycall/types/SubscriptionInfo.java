/*
 * Mutable holder for subscription plan data: a plan name, per-feature int limits, an optional
 * last-paid date and feature flags, each with a plain getter and setter. The only derived value is
 * isThereSubscriptionInfo, which combines the plan name with the voice flag. Like SignUpResult, it
 * implements MightyCallType, so it can be passed wherever that interface is expected.
 */
package com.almenix.mightycall.types;

public class SubscriptionInfo implements MightyCallType {
    private String plan;
    /**
     * Besides its own accessors, this flag feeds isThereSubscriptionInfo, so setting it true makes
     * that method return false whatever the plan.
     */
    private boolean disableVoice;
    /**
     * The int limits default to 0 when unset, so a 0 here cannot be told apart from a value never
     * supplied.
     */
    private int maxNumberLines;
    private int maxIntNumberLines;
    private int maxNumberUsers;
    private int maxNumberVoiceMails;
    private boolean enableAutomaticVoiceMailDeletion;
    private int serviceMinutesLimit;
    private int smsLimit;
    private int billingType;
    private int clickConnectLimit;
    private int contactUsLimit;
    /**
     * Boxed Long so that absence is null rather than 0; callers that unbox it must check for null
     * first.
     */
    private Long lastPaidPlanDate;

    private boolean enabled;
    private boolean allowTollFree;

    private boolean hiddenCallRecording;
    private boolean publicCallRecording;

    private boolean lyncIntegration;
    private boolean allowEmailInbox;
    private boolean allowFacebook;
    private boolean allowTwitter;
    private boolean allowInternationalCalls;
    private boolean allowAcd;
    /**
     * The field keeps the is prefix while its accessors drop it, so the JavaBeans property name
     * derived from the accessors is onHoldPlan, not the field name.
     */
    private boolean isOnHoldPlan;

    /**
     * True only when a plan name is present and voice is not disabled: plan "Basic" with
     * disableVoice false gives true, while a null plan or disableVoice true gives false. An empty
     * plan string still counts as present, since only null is checked.
     */
    public boolean isThereSubscriptionInfo() {
        // Reads through getPlan and isDisableVoice rather than the fields, so an override of
        // either in a subclass changes this result.
        return getPlan() != null && !isDisableVoice();
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public boolean isDisableVoice() {
        return disableVoice;
    }

    public void setDisableVoice(boolean disableVoice) {
        this.disableVoice = disableVoice;
    }

    public int getMaxNumberLines() {
        return maxNumberLines;
    }

    public void setMaxNumberLines(int maxNumberLines) {
        this.maxNumberLines = maxNumberLines;
    }

    public int getMaxIntNumberLines() {
        return maxIntNumberLines;
    }

    public void setMaxIntNumberLines(int maxIntNumberLines) {
        this.maxIntNumberLines = maxIntNumberLines;
    }

    public int getMaxNumberUsers() {
        return maxNumberUsers;
    }

    public void setMaxNumberUsers(int maxNumberUsers) {
        this.maxNumberUsers = maxNumberUsers;
    }

    public int getMaxNumberVoiceMails() {
        return maxNumberVoiceMails;
    }

    public void setMaxNumberVoiceMails(int maxNumberVoiceMails) {
        this.maxNumberVoiceMails = maxNumberVoiceMails;
    }

    public int getServiceMinutesLimit() {
        return serviceMinutesLimit;
    }

    public void setServiceMinutesLimit(int serviceMinutesLimit) {
        this.serviceMinutesLimit = serviceMinutesLimit;
    }

    public int getSmsLimit() {
        return smsLimit;
    }

    public void setSmsLimit(int smsLimit) {
        this.smsLimit = smsLimit;
    }

    public int getBillingType() {
        return billingType;
    }

    public void setBillingType(int billingType) {
        this.billingType = billingType;
    }

    public int getClickConnectLimit() {
        return clickConnectLimit;
    }

    public void setClickConnectLimit(int clickConnectLimit) {
        this.clickConnectLimit = clickConnectLimit;
    }

    public int getContactUsLimit() {
        return contactUsLimit;
    }

    public void setLastPaidPlanDate(Long lastPaidPlanDate) {
        this.lastPaidPlanDate = lastPaidPlanDate;
    }

    /**
     * May return null when no date was set; this class fixes neither the unit nor the epoch of the
     * value.
     */
    public Long getLastPaidPlanDate() {
        return lastPaidPlanDate;
    }

    public void setContactUsLimit(int contactUsLimit) {
        this.contactUsLimit = contactUsLimit;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAllowTollFree() {
        return allowTollFree;
    }

    public void setAllowTollFree(boolean allowTollFree) {
        this.allowTollFree = allowTollFree;
    }

    public boolean isHiddenCallRecording() {
        return hiddenCallRecording;
    }

    public void setHiddenCallRecording(boolean hiddenCallRecording) {
        this.hiddenCallRecording = hiddenCallRecording;
    }

    public boolean isPublicCallRecording() {
        return publicCallRecording;
    }

    public void setPublicCallRecording(boolean publicCallRecording) {
        this.publicCallRecording = publicCallRecording;
    }

    public boolean isLyncIntegration() {
        return lyncIntegration;
    }

    public void setLyncIntegration(boolean lyncIntegration) {
        this.lyncIntegration = lyncIntegration;
    }

    public boolean isAllowEmailInbox() {
        return allowEmailInbox;
    }

    public void setAllowEmailInbox(boolean allowEmailInbox) {
        this.allowEmailInbox = allowEmailInbox;
    }

    public boolean isAllowFacebook() {
        return allowFacebook;
    }

    public void setAllowFacebook(boolean allowFacebook) {
        this.allowFacebook = allowFacebook;
    }

    public boolean isAllowTwitter() {
        return allowTwitter;
    }

    public void setAllowTwitter(boolean allowTwitter) {
        this.allowTwitter = allowTwitter;
    }

    public boolean isAllowInternationalCalls() {
        return allowInternationalCalls;
    }

    public void setAllowInternationalCalls(boolean allowInternationalCalls) {
        this.allowInternationalCalls = allowInternationalCalls;
    }

    public boolean isAllowAcd() {
        return allowAcd;
    }

    public void setAllowAcd(boolean allowAcd) {
        this.allowAcd = allowAcd;
    }

    public boolean isOnHoldPlan() {
        return isOnHoldPlan;
    }

    public void setOnHoldPlan(boolean onHoldPlan) {
        // Assigns the is-prefixed field without this, which works because the parameter name
        // differs from it.
        isOnHoldPlan = onHoldPlan;
    }

    public boolean isEnableAutomaticVoiceMailDeletion() {
        return enableAutomaticVoiceMailDeletion;
    }

    public void setEnableAutomaticVoiceMailDeletion(boolean enableAutomaticVoiceMailDeletion) {
        this.enableAutomaticVoiceMailDeletion = enableAutomaticVoiceMailDeletion;
    }
}
