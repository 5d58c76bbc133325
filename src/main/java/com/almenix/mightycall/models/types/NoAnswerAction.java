/*
 * Lists the no-answer actions, each with a fixed int code from 0 to 3 exposed by getValue, plus
 * getEntries, a Kotlin EnumEntries view of all constants.
 */
package com.almenix.mightycall.models.types;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NoAnswerAction
{
	HANGUP(0), HOLD(1), VOICEMAIL(2), CALLWAITING(3);

	public static EnumEntries<NoAnswerAction> getEntries() {
		return ENTRIES;
	}

	private static final EnumEntries<NoAnswerAction> ENTRIES  = EnumEntriesKt.enumEntries(values());

	private final int value;

	public final int getValue() {
		return value;
	}

	private NoAnswerAction(int id) {
		this.value = id;
	}
}
