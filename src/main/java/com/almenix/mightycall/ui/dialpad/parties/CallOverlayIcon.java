/*
 * Enumerates four call overlay icon kinds: incoming, outgoing, hold and talking.
 */
package com.almenix.mightycall.ui.dialpad.parties;

public enum CallOverlayIcon {
    INCOMING,
    OUTGOING,
    HOLD,
    TALKING,
}
