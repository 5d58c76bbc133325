/*
 * Defines three fixed filter constants: CALLS, VMS and SMS.
 */
package com.almenix.mightycall.models.types;

public enum CallHistoryFilter {
    CALLS,
    VMS,
    SMS
}
