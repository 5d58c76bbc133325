package com.almenix.mightycall.models.types;

/**
 * Defines the different potential states of an entity.
 */
public interface State {
    /** Enum representing the open state. */
    public static final int OPEN = 0;
    /** Enum representing the assigned state. */
    public static final int ASSIGNED = 1;
    /** Enum representing the new state. */
    public static final int NEW = 2;
    /** Enum representing the closed state. */
    public static final int CLOSED = 3;
}
