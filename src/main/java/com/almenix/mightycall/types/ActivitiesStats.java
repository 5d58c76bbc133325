/*
 * Counters of activities for one assignee by state and by deadline, plus per-user, per-day and
 * per-type breakdown lists. Counts are set one by one, and getCount maps a filter onto the
 * matching counter.
 */
package com.almenix.mightycall.types;

import com.almenix.mightycall.models.types.UserStats;
import com.almenix.mightycall.models.types.TypeStats;

import java.util.ArrayList;

public class ActivitiesStats implements MightyCallType {

    /**
     * Fixed at construction, since no setter is declared for it.
     */
    private String mAssignedTo;

    private int mOpenCount;
    private int mAssignedToCount;
    private int mClosedCount;
    private int mAllCount;
    private int mUpNextCount;
    private int mDueSoonCount;
    private int mOverDueCount;

    /**
     * The breakdown lists start empty and are public, so callers fill them directly rather than
     * through setters.
     */
    public  ArrayList<UserStats>userStatsArrayList=new ArrayList<>();
    public ArrayList<DayStats>dayStatsArrayList=new ArrayList<>();
    public  ArrayList<TypeStats>typeStatsArrayList=new ArrayList<>();

    public ActivitiesStats(String assignedTo) {
        mAssignedTo = assignedTo;
    }

    public String getAssignedTo() {
        return mAssignedTo;
    }

    public int getOpenCount() {
        return mOpenCount;
    }

    public void setOpenCount(int openCount) {
        mOpenCount = openCount;
    }

    public int getAssignedToCount() {
        return mAssignedToCount;
    }

    public void setAssignedToCount(int assignedToCount) {
        mAssignedToCount = assignedToCount;
    }

    public int getClosedCount() {
        return mClosedCount;
    }

    public void setClosedCount(int closedCount) {
        mClosedCount = closedCount;
    }

    public int getAllCount() {
        return mAllCount;
    }

    public void setAllCount(int allCount) {
        mAllCount = allCount;
    }

    public int getUpNextCount() {
        return mUpNextCount;
    }

    public void setUpNextCount(int upNext) {
        mUpNextCount = upNext;
    }

    public int getDueSoonCount() {
        return mDueSoonCount;
    }

    public void setDueSoonCount(int dueSoon) {
        mDueSoonCount = dueSoon;
    }

    public int getOverDueCount() {
        return mOverDueCount;
    }

    public void setOverDueCount(int overDue) {
        mOverDueCount = overDue;
    }

    /**
     * Only ALL, ASSIGNED, CLOSED and OPEN have a counter here. For example, ASSIGNED returns
     * mAssignedToCount, while ASSIGNED_USER and CLOSED_USER fall through to 0.
     */
    public int getCount(ActivitiesFilter filter) {
        if (filter == ActivitiesFilter.ALL) {
            return mAllCount;
        } else if (filter == ActivitiesFilter.ASSIGNED) {
            return mAssignedToCount;
        } else if (filter == ActivitiesFilter.CLOSED) {
            return mClosedCount;
        } else if (filter == ActivitiesFilter.OPEN) {
            return mOpenCount;
        }
        // A null filter also ends here, because none of the == comparisons match it, so it yields
        // 0 rather than throwing.
        return 0;
    }
}
