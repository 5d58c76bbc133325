/*
 * Four state codes from 0 to 3, implicitly public static final.
 */
package com.almenix.mightycall.types;

public interface State {
	public static final int OPEN = 0;
	public static final int ASSIGNED = 1;
	public static final int NEW = 2;
	public static final int CLOSED = 3;
}
