/*
 * Holds a subscription's plan name, feature flags, numeric limits and last paid plan date as a
 * mutable value object with one getter and setter per field. The only logic is
 * isThereSubscriptionInfo, which combines the plan name with the disableVoice flag to decide
 * whether usable subscription data is present.
 */
package com.almenix.mightycall.models.types;

public class SubscriptionInfo implements MightyCallType {

    /**
     * Every boolean defaults to false, so a freshly constructed instance reports each feature as
     * not allowed and the subscription as not enabled until the setters run.
     */
    private boolean allowTollFree;
    private boolean allowAcd;
    private boolean allowInternationalCalls;
    private boolean allowEmailInbox;
    private boolean allowFacebook;
    private boolean allowTwitter;
    private boolean lyncIntegration;
    private boolean enableAutomaticVoiceMailDeletion;
    private boolean hiddenCallRecording;
    private boolean publicCallRecording;
    private boolean enabled;
    private boolean disableVoice;
    /**
     * Its accessors are isOnHoldPlan and setOnHoldPlan, not names built by adding another is
     * prefix to the field name.
     */
    private boolean isOnHoldPlan;

    /**
     * Stays null until setPlan runs, and a null plan makes isThereSubscriptionInfo return false
     * whatever the flags hold.
     */
    private String plan;
    /**
     * The numeric limits default to 0, and their setters accept any int, negatives included, with
     * no check of one limit against another.
     */
    private int maxNumberUsers;
    private int maxNumberLines;
    private int maxIntNumberLines;
    private int maxNumberVoiceMails;
    private int serviceMinutesLimit;
    private int billingType;
    private int contactUsLimit;
    private int smsLimit;
    private int clickConnectLimit;

    /**
     * Boxed so that an unset date stays null rather than 0; callers that unbox it into a long must
     * test for null first or get a NullPointerException.
     */
    private Long lastPaidPlanDate;

    public int getBillingType() {
        return billingType;
    }

    public int getClickConnectLimit() {
        return clickConnectLimit;
    }
    public int getContactUsLimit() {
        return contactUsLimit;
    }
    public Long getLastPaidPlanDate() {
        return lastPaidPlanDate;
    }

    public int getMaxIntNumberLines() {
        return maxIntNumberLines;
    }

    public int getMaxNumberLines() {
        return maxNumberLines;
    }

    public int getMaxNumberUsers() {
        return maxNumberUsers;
    }

    public int getMaxNumberVoiceMails() {
        return maxNumberVoiceMails;
    }

    public String getPlan() {
        return plan;
    }

    public int getServiceMinutesLimit() {
        return serviceMinutesLimit;
    }

    public int getSmsLimit() {
        return smsLimit;
    }

    public boolean isAllowAcd() {
        return allowAcd;
    }

    public boolean isAllowEmailInbox() {
        return allowEmailInbox;
    }

    public boolean isAllowFacebook() {
        return allowFacebook;
    }

    public boolean isAllowInternationalCalls() {
        return allowInternationalCalls;
    }

    public boolean isAllowTollFree() {
        return allowTollFree;
    }

    public boolean isAllowTwitter() {
        return allowTwitter;
    }

    public boolean isDisableVoice() {
        return disableVoice;
    }

    public boolean isEnableAutomaticVoiceMailDeletion() {
        return enableAutomaticVoiceMailDeletion;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHiddenCallRecording() {
        return hiddenCallRecording;
    }

    public boolean isLyncIntegration() {
        return lyncIntegration;
    }

    public boolean isOnHoldPlan() {
        return isOnHoldPlan;
    }

    public boolean isPublicCallRecording() {
        return publicCallRecording;
    }

    /**
     * Returns true only when a plan name is set and voice is not disabled. For example, a new
     * instance gives false because plan is null; a set plan plus setDisableVoice(true) also gives
     * false; a set plan with disableVoice left false gives true. The other flags and limits play
     * no part.
     */
    public boolean isThereSubscriptionInfo(){
        return (getPlan() != null && !isDisableVoice());
    }

    public void setAllowAcd(boolean allowAcd) {
        this.allowAcd = allowAcd;
    }

    public void setAllowEmailInbox(boolean allowEmailInbox) {
        this.allowEmailInbox = allowEmailInbox;
    }

    public void setAllowFacebook(boolean allowFacebook) {
        this.allowFacebook = allowFacebook;
    }

    public void setAllowInternationalCalls(boolean allowInternationalCalls) {
        this.allowInternationalCalls = allowInternationalCalls;
    }

    public void setAllowTollFree(boolean allowTollFree) {
        this.allowTollFree = allowTollFree;
    }

    public void setAllowTwitter(boolean allowTwitter) {
        this.allowTwitter = allowTwitter;
    }

    public void setBillingType(int billingType) {
        this.billingType = billingType;
    }
    public void setClickConnectLimit(int clickConnectLimit) {
        this.clickConnectLimit = clickConnectLimit;
    }
    public void setContactUsLimit(int contactUsLimit) {
        this.contactUsLimit = contactUsLimit;
    }
    /**
     * Changing this flag alone flips the result of isThereSubscriptionInfo whenever a plan is set.
     */
    public void setDisableVoice(boolean disableVoice) {
        this.disableVoice = disableVoice;
    }

    public void setEnableAutomaticVoiceMailDeletion(boolean enableAutomaticVoiceMailDeletion) {
        this.enableAutomaticVoiceMailDeletion = enableAutomaticVoiceMailDeletion;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setHiddenCallRecording(boolean hiddenCallRecording) {
        this.hiddenCallRecording = hiddenCallRecording;
    }
    /**
     * Accepts null, which clears a previously stored date and makes getLastPaidPlanDate return
     * null again.
     */
    public void setLastPaidPlanDate(Long lastPaidPlanDate) {
        this.lastPaidPlanDate = lastPaidPlanDate;
    }

    public void setLyncIntegration(boolean lyncIntegration) {
        this.lyncIntegration = lyncIntegration;
    }
    public void setMaxIntNumberLines(int maxIntNumberLines) {
        this.maxIntNumberLines = maxIntNumberLines;
    }
    public void setMaxNumberLines(int maxNumberLines) {
        this.maxNumberLines = maxNumberLines;
    }

    public void setMaxNumberUsers(int maxNumberUsers) {
        this.maxNumberUsers = maxNumberUsers;
    }

    public void setMaxNumberVoiceMails(int maxNumberVoiceMails) {
        this.maxNumberVoiceMails = maxNumberVoiceMails;
    }

    public void setOnHoldPlan(boolean onHoldPlan) {
        isOnHoldPlan = onHoldPlan;
    }

    /**
     * Passing null makes isThereSubscriptionInfo return false; only null is tested there, never
     * the content of the name.
     */
    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setPublicCallRecording(boolean publicCallRecording) {
        this.publicCallRecording = publicCallRecording;
    }

    public void setServiceMinutesLimit(int serviceMinutesLimit) {
        this.serviceMinutesLimit = serviceMinutesLimit;
    }

    public void setSmsLimit(int smsLimit) {
        this.smsLimit = smsLimit;
    }
}
