/*
 * Event object holding whether the network connection is currently up.
 */
package com.almenix.mightycall.events

data class EventNetworkState(val isConnected: Boolean)
