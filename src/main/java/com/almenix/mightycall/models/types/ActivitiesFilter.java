package com.almenix.mightycall.models.types;

/**
 * Activity filter.
 *
 */
public enum ActivitiesFilter {
        /**
         * Open activities.
         */
        OPEN,
        /**
         * Assigned account activities.
         */
        ASSIGNED,
        /**
         * Closed.
         */
        CLOSED,
        /**
         * Assigned user activities.
         */
        ASSIGNED_USER,
        /**
         * Closed user activities.
         */
        CLOSED_USER,
        /**
         * All activities.
         */
        ALL
}
