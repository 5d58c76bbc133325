package com.almenix.mightycall.models.types;

import java.util.ArrayList;

/**
 * Represents activities statistics: counters and user.
 *
 */
public class ActivitiesStats implements MightyCallType {

        /**
         * Every counter below defaults to 0 until its setter is called.
         */
        private final String mAssignedTo;

        private int mOpenCount;

        private int mUpNextCount;

        private int mDueSoonCount;

        private int mOverDueCount;

        private int mAssignedToCount;

        private int mClosedCount;

        private int mAllCount;

        /**
         * These lists are final only as references. Any caller can add or remove entries, and each
         * list starts empty for every new instance.
         */
        public final ArrayList<UserStats> userStatsArrayList = new ArrayList<>();
        public final ArrayList<DayStats> dayStatsArrayList = new ArrayList<>();
        public final ArrayList<TypeStats> typeStatsArrayList = new ArrayList<>();

        /**
         * Constructor.
         *
         * @param assignedTo
         *            user id activities are assigned to.
         */
        public ActivitiesStats(final String assignedTo) {
                mAssignedTo = assignedTo;
        }

        /**
         * Returns count of all activities.
         *
         * @return count of all activities.
         */
        public int getAllCount() {
                return mAllCount;
        }

        /**
         * Returns user id activities assigned to.
         *
         * @return user id activities assigned to.
         */
        public String getAssignedTo() {
                return mAssignedTo;
        }

        /**
         * Returns count of activities assigned to assigned in {@link #getAssignedTo()}
         * user id.
         *
         * @return count of activities assigned to assigned in {@link #getAssignedTo()}
         *         user id.
         */
        public int getAssignedToCount() {
                return mAssignedToCount;
        }

        /**
         * Returns count of closed activities.
         *
         * @return count of closed activities.
         */
        public int getClosedCount() {
                return mClosedCount;
        }

        /**
         * Returns count of activities for filter.
         *
         * @return count of activities for filter, or 0 if filter is unknown.
         */
        public int getCount(final ActivitiesFilter filter) {
                // Only ALL, ASSIGNED, CLOSED and OPEN have a counter here. ASSIGNED_USER,
                // CLOSED_USER and a null filter match no branch and fall through to 0. Because the
                // comparisons use ==, a null filter does not throw.
                if (filter == ActivitiesFilter.ALL) {
                        return mAllCount;
                } else if (filter == ActivitiesFilter.ASSIGNED) {
                    return mAssignedToCount;
                } else if (filter == ActivitiesFilter.CLOSED) {
                        return mClosedCount;
                } else if (filter == ActivitiesFilter.OPEN) {
                        return mOpenCount;
                }
                // Up-next, due-soon and overdue counts are never returned by this method; they are
                // only reachable through their own getters.
                return 0;
        }

        /**
         * Returns count of due soon activities.
         *
         * @return count of due soon activities.
         */
        public int getDueSoonCount() {
                return mDueSoonCount;
        }

        /**
         * Returns count of open activities.
         *
         * @return count of open activities.
         */
        public int getOpenCount() {
                return mOpenCount;
        }

        /**
         * Returns count of overdue activities.
         *
         * @return count of overdue activities.
         */
        public int getOverDueCount() {
                return mOverDueCount;
        }

        /**
         * Returns count of up next activities.
         *
         * @return count of up next activities.
         */
        public int getUpNextCount() {
                return mUpNextCount;
        }

        /**
         * Set count of all activities.
         *
         * @param count
         *            number of all activities.
         */
        public void setAllCount(final int count) {
                mAllCount = count;
        }

        /**
         * Sets assigned activities count.
         *
         * @param count
         *            number of assigned activities.
         */
        public void setAssignedToCount(final int count) {
                mAssignedToCount = count;
        }

        /**
         * Sets closed activities count.
         *
         * @param count
         *            number of closed activities.
         */
        public void setClosedCount(final int count) {
                mClosedCount = count;
        }

        /**
         * Sets due soon activities count.
         *
         * @param count
         *            due soon number of activities.
         */
        public void setDueSoonCount(final int count) {
                mDueSoonCount = count;
        }

        /**
         * Sets open activities count.
         *
         * @param count
         *            number of open activities.
         */
        public void setOpenCount(final int count) {
                mOpenCount = count;
        }

        /**
         * Sets overdue activities count.
         *
         * @param count
         *            number of overdue activities.
         */
        public void setOverDueCount(final int count) {
                mOverDueCount = count;
        }

        /**
         * Sets activities up next count.
         *
         * @param count
         *            number of up next activities.
         */
        public void setUpNextCount(final int count) {
                mUpNextCount = count;
        }

}
