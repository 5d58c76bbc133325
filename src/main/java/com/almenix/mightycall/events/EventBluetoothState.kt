/*
 * Event object holding whether a Bluetooth connection is currently up.
 */
package com.almenix.mightycall.events

data class EventBluetoothState(val isConnected: Boolean)
