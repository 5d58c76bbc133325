/*
 * Lists the call kinds, and setCallType maps each one to its caption string.
 */
package com.almenix.mightycall.gui.components.bnumberscomp

enum class CallType {
    INCOMING, OUTGOING, SIM, INTERNAL, WIDGET
}
