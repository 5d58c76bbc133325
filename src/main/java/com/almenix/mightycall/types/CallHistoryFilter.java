/*
 * Lists three choices, CALLS, VMS and SMS, for filtering call history.
 */
package com.almenix.mightycall.types;

public enum CallHistoryFilter {
	CALLS,
	VMS,
	SMS
}
