/*
 * Holds two public int constants for the parties list: an item threshold of 2 and a minimum height
 * of 86.
 */
package com.almenix.mightycall.ui.dialpad.parties;

public final class PartiesConstantsKt {
    public static final int PARTIES_MAX_ITEMS_UNTIL_SCROLL = 2;
    public static final int PARTIES_MIN_HEIGHT = 86;
}
