package com.almenix.mightycall.sip

/**
 * Summary of a call's audio samples: packet loss in percent, jitter in milliseconds.
 */
data class SIPAudioResult(
    val packetLostWeightedAverage: Double,
    val packetLostAverage: Double,
    val packetLostPercent10: Double,
    val packetLostPercent25: Double,
    val packetLostPercent50: Double,
    val packetLostPercent75: Double,
    val packetLostPercent90: Double,
    val jitterAverage: Int,
    val jitterPercent10: Int,
    val jitterPercent25: Int,
    val jitterPercent50: Int,
    val jitterPercent75: Int,
    val jitterPercent90: Int
)
