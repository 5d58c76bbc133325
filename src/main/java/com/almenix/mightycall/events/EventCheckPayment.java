/*
 * Data-free event type with one static constant and no other members.
 */
package com.almenix.mightycall.events;

public final class EventCheckPayment {
    public static final int $stable = 0;
}
