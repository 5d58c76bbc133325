/*
 * Holds one page of activities for a given filter. The filter and starting offset are fixed at
 * construction, while the total count and the page's activity list are filled in afterwards
 * through the setters.
 */
package com.almenix.mightycall.types;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesData implements MightyCallType {

    private ActivitiesFilter mFilter;
    private int mOffset;
    private int mCount;

    /**
     * Starts as an empty list, so reading it before setActivitiesList gives an empty list rather
     * than null.
     */
    private List<ActivityM> mActivitiesList = new ArrayList<>(0);

    public ActivitiesData(ActivitiesFilter filter, int offset) {
        mFilter = filter;
        mOffset = offset;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public ActivitiesFilter getFilter() {
        return mFilter;
    }

    public int getOffset() {
        return mOffset;
    }

    public List<ActivityM> getActivitiesList() {
        return mActivitiesList;
    }

    public void setActivitiesList(List<ActivityM> activitiesList) {
        mActivitiesList = activitiesList;
    }
}
