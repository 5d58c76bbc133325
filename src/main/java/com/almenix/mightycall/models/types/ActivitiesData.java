package com.almenix.mightycall.models.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents MightyCall activities data: activities filter, number of activities
 * and list of activities.
 *
 */
public class ActivitiesData implements MightyCallType {
        /**
         * Filter and offset are fixed at construction. The list and the count can be replaced
         * later.
         */
        private final ActivitiesFilter mFilter;
        private final int mOffset;
        /**
         * Starts as an empty list, so a fresh instance never returns null from getActivitiesList
         * unless setActivitiesList(null) is called.
         */
        private List<ActivityM> mActivitiesList = new ArrayList<>(0);
        /**
         * Stays 0 until setCount is called. It is set separately from the list, so it need not
         * equal the list size.
         */
        private int mCount;

        /**
         * Constructor.
         *
         * @param filter
         *            activity filter for data.
         * @param offset
         *            offset for activities pagination.
         */
        public ActivitiesData(final ActivitiesFilter filter, final int offset) {
                mFilter = filter;
                mOffset = offset;
        }

        /**
         * Returns activities list.
         *
         * @return activities list.
         */
        public List<ActivityM> getActivitiesList() {
                return mActivitiesList;
        }

        /**
         * Returns number of activities for current filter.
         *
         * @return number of activities for current filter.
         */
        public int getCount() {
                return mCount;
        }

        /**
         * Returns activities filter.
         *
         * @return activities filter.
         */
        public ActivitiesFilter getFilter() {
                return mFilter;
        }

        /**
         * Returns activities offset.
         *
         * @return activities offset.
         */
        public int getOffset() {
                return mOffset;
        }

        /**
         * Sets activities list.
         *
         * @param activitiesList
         *            list of activities.
         */
        public void setActivitiesList(final List<ActivityM> activitiesList) {
                // Stores the caller's list reference rather than a copy, so later changes to that
                // list are visible through getActivitiesList.
                mActivitiesList = activitiesList;
        }

        /**
         * Sets number of activities for current filter.
         *
         * @param count
         *            number of activities for current filter.
         */
        public void setCount(final int count) {
                mCount = count;
        }
}
