package com.almenix.mightycall.models.types;

/**
 * Contains the contents of a data response from the push notifications server.
 */
public class PushNotificationsData {
    /**
     * Plain holder with no constructor or checks. Every field stays null, 0 or false until its
     * setter is called.
     */
    private String activityId;
    /**
     * activityType stays 0 when never set, so a 0 here cannot be told apart from an unset value.
     */
    private int activityType;
    /**
     * Accessor names raise only the first letter of the field. bNumber pairs with getBNumber and
     * setBNumber, and rEmail and rNumber follow the same pattern.
     */
    private String bNumber;
    private String bNumberTag;
    private String body;
    private String category;
    /**
     * date, time and callTime are kept as the strings received. Nothing here parses or checks
     * their format, so callers must handle any form, including null.
     */
    private String date;
    private String expandedBody;
    private String requestId;
    private String text;
    private String time;
    private String title;
    private String rEmail;
    /**
     * This flag is read through getIsSMSEnabled and written through setIsSMSEnabled, not through
     * an isSMSEnabled accessor.
     */
    private boolean isSMSEnabled;
    private String rNumber;
    private String callTime;
    private String widgetName;

    /**
     * @return the activityId
     */
    public String getActivityId() {
        return activityId;
    }

    /**
     * @return the activityType
     */
    public int getActivityType() {
        return activityType;
    }

    /**
     * @return the bNumber
     */
    public String getBNumber() {
        return bNumber;
    }

    /**
     * @return the bNumberTag
     */
    public String getBNumberTag() {
        return bNumberTag;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * @return the callTime
     */
    public String getCallTime() {
        return callTime;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the expandedBody
     */
    public String getExpandedBody() {
        return expandedBody;
    }

    /**
     * @return the isSMSEnabled
     */
    public boolean getIsSMSEnabled() {
        return isSMSEnabled;
    }

    /**
     * @return the rEmail
     */
    public String getREmail() {
        return rEmail;
    }

    /**
     * @return the rNumber
     */
    public String getRNumber() {
        return rNumber;
    }

    /**
     * @return the requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the widgetName
     */
    public String getWidgetName() {
        return widgetName;
    }

    /**
     * @param activityId
     *            the activityId to set
     */
    public void setActivityId(final String activityId) {
        this.activityId = activityId;
    }

    /**
     * @param activityType
     *            the activityType to set
     */
    public void setActivityType(final int activityType) {
        this.activityType = activityType;
    }

    /**
     * @param bNumber
     *            the bNumber to set
     */
    public void setBNumber(final String bNumber) {
        this.bNumber = bNumber;
    }

    /**
     * @param bNumberTag
     *            the bNumberTag to set
     */
    public void setBNumberTag(final String bNumberTag) {
        this.bNumberTag = bNumberTag;
    }

    /**
     * @param body
     *            the body to set
     */
    public void setBody(final String body) {
        this.body = body;
    }

    /**
     * @param callTime
     *            the callTime to set
     */
    public void setCallTime(final String callTime) {
        this.callTime = callTime;
    }

    /**
     * @param category
     *            the category to set
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(final String date) {
        this.date = date;
    }

    /**
     * @param expandedBody
     *            the expandedBody to set
     */
    public void setExpandedBody(final String expandedBody) {
        this.expandedBody = expandedBody;
    }

    /**
     * @param isSMSEnabled
     *            the isSMSEnabled to set
     */
    public void setIsSMSEnabled(final boolean isSMSEnabled) {
        this.isSMSEnabled = isSMSEnabled;
    }

    /**
     * @param rEmail
     *            the rEmail to set
     */
    public void setREmail(final String rEmail) {
        this.rEmail = rEmail;
    }

    /**
     * @param rNumber
     *            the rNumber to set
     */
    public void setRNumber(final String rNumber) {
        this.rNumber = rNumber;
    }

    /**
     * @param requestId
     *            the requestId to set
     */
    public void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    /**
     * @param text
     *            the text to set
     */
    public void setText(final String text) {
        this.text = text;
    }

    /**
     * @param time
     *            the time to set
     */
    public void setTime(final String time) {
        this.time = time;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @param widgetName
     *            the widgetName to set
     */
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }
}
