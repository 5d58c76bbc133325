package com.almenix.mightycall.sip

import com.almenix.mightycall.configuration.ConfigurationManager

/**
 * Media counters of the call since it was answered, as the engine reports them. The lost counts
 * can be raised afterwards (CallStateManager.processFullLossStats), so the percentage is worked
 * out on each read.
 */
class SIPAudioStats(
    var recvPackets: Int,
    var sentPackets: Int,
    var recvPacketsLost: Int,
    var sentPacketsLost: Int,
    var jitter: Int
) {
    val packetsLostPercent: Double
        get() {
            val total = recvPackets + sentPackets
            return if (total > 0) 100.0 * (recvPacketsLost + sentPacketsLost) / total else 0.0
        }

    override fun toString(): String =
        "SIPAudioStats(recvPackets=$recvPackets, sentPackets=$sentPackets, recvPacketsLost=$recvPacketsLost, " +
            "sentPacketsLost=$sentPacketsLost, jitter=$jitter)"
}

/**
 * Call quality from 1 (nothing heard) to 4 (perfect) over the packets since the previous sample,
 * or since the call began when there is none, against the configured rates.
 */
fun SIPAudioStats.getIndicatorLevel(previous: SIPAudioStats?): Int {
    val packets = recvPackets + sentPackets - (previous?.let { it.recvPackets + it.sentPackets } ?: 0)
    val lost = recvPacketsLost + sentPacketsLost - (previous?.let { it.recvPacketsLost + it.sentPacketsLost } ?: 0)
    val received = recvPackets - (previous?.recvPackets ?: 0)
    if (packets <= 0 || received <= 0) return 1
    val loss = 100.0 * lost / packets
    return when {
        loss >= ConfigurationManager.qualityPoorRate -> 1
        loss >= ConfigurationManager.qualityFairRate || jitter >= ConfigurationManager.unstableJitterValue -> 2
        loss >= ConfigurationManager.qualityGoodRate -> 3
        else -> 4
    }
}
