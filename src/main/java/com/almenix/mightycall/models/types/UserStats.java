package com.almenix.mightycall.models.types;

/**
 * Contains User Stats information.
 */
public class UserStats {
    /**
     * Each count is a separate plain int. Nothing here keeps week, month and year totals
     * consistent or rejects negative values.
     */
    private int mAssignedCount;
    /**
     * mLogin stays null until setLogin is called.
     */
    private String mLogin;
    private int mMonthClosedCount;
    private int mWeekClosedCount;
    private int mYearClosedCount;
    /**
     * @return the mAssignedCount
     */
    public int getAssignedCount() {
        return mAssignedCount;
    }
    /**
     * @return the login
     */
    public String getLogin() {
        return mLogin;
    }
    /**
     * @return the monthClosedCount
     */
    public int getMonthClosedCount() {
        return mMonthClosedCount;
    }
    /**
     * @return the weekClosedCount
     */
    public int getWeekClosedCount() {
        return mWeekClosedCount;
    }
    /**
     * @return the yearClosedCount
     */
    public int getYearClosedCount() {
        return mYearClosedCount;
    }
    /**
     * @param assignedCount the assignedCount to set
     */
    public void setAssignedCount(int assignedCount) {
        this.mAssignedCount = assignedCount;
    }
    /**
     * @param login the login to set
     */
    public void setLogin(String login) {
        this.mLogin = login;
    }
    /**
     * @param monthClosedCount the monthClosedCount to set
     */
    public void setMonthClosedCount(int monthClosedCount) {
        this.mMonthClosedCount = monthClosedCount;
    }
    /**
     * @param weekClosedCount the weekClosedCount to set
     */
    public void setWeekClosedCount(int weekClosedCount) {
        this.mWeekClosedCount = weekClosedCount;
    }
    /**
     * @param yearClosedCount the yearClosedCount to set
     */
    public void setYearClosedCount(int yearClosedCount) {
        this.mYearClosedCount = yearClosedCount;
    }
}
