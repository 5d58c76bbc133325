package com.almenix.mightycall.sip

/**
 * Call quality level for the indicator; forceUpdate is set when the level changed.
 */
class SIPIndicatorState(val level: Int, val forceUpdate: Boolean)
