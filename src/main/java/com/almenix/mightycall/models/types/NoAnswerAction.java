package com.almenix.mightycall.models.types;

import N9.a_2;

import P8.w_2;

public enum NoAnswerAction
{
	/**
	 * The stored code is the explicit value, not the ordinal. Reordering the constants keeps each
	 * code, but changing a number changes what it maps to.
	 */
	HANGUP(0), HOLD(1), VOICEMAIL(2), CALLWAITING(3);

	public static a_2<NoAnswerAction> getEntries() {
		return ENTRIES;
	}

	private static final a_2<NoAnswerAction> ENTRIES  = w_2.z(values());

	private final int value;

	public final int getValue() {
		return value;
	}

	private NoAnswerAction(int id) {
		this.value = id;
	}
}
