/*
 * Categories by which activities are selected and counted.
 */
package com.almenix.mightycall.types;

public enum ActivitiesFilter {
    OPEN,
    ASSIGNED,
    CLOSED,
    ASSIGNED_USER,
    CLOSED_USER,
    ALL
}
