/*
 * Reduces a list of SIP audio stats samples to packet-loss and jitter averages and 10th to 90th
 * percentiles, then sends those figures as an analytics event. processStats builds the
 * SIPAudioResult that sendResult takes; the class keeps no state between the two calls.
 */
package com.almenix.mightycall.sip

import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt

class SIPAudioHelper: MixPanelInt {
    val TAG = "SIPAudioHelper"
    override val CATEGORY: String
        get() = "UI"
    override val SCREEN: String
        get() = "Phone"

    fun processStats(list: ArrayList<SIPAudioStats>): SIPAudioResult {
        if (list.isEmpty())
            // An empty list gives an all-zero result, which also keeps the percentile indices
            // below from running past the list.
            return SIPAudioResult(0.0,0.0,0.0,0.0,0.0,0.0,0.0,0,0,0,0,0,0)
        var packetLossAverage = 0.0
        var jitterAverage = 0
        var packetLoss = 0
        var packetsCount = 0
        list.forEach { item ->
            packetsCount += (item.recvPackets + item.sentPackets)
            jitterAverage += item.jitter
            packetLoss += (item.recvPacketsLost + item.sentPacketsLost)
            packetLossAverage += item.packetsLostPercent
        }
        // Plain mean of each sample's loss percent, unlike the weighted figure below, which
        // divides total lost packets by total packets: 5 lost of 200 gives 2.5.
        packetLossAverage /= list.size.toDouble()
        val packetLossAverageWeighted = if (packetsCount != 0)
            (packetLoss.toDouble()/packetsCount)*100 else
                0.0

        // Integer division truncates: jitters 3 and 4 average to 3.
        jitterAverage /= list.size
        // Indices are floor(size × fraction) and stay below size; for 5 samples they are 0, 1, 2,
        // 3 and 4.
        val percent10Index = (list.size*0.1).toInt()
        val percent25Index = (list.size*0.25).toInt()
        val percent50Index = (list.size*0.5).toInt()
        val percent75Index = (list.size*0.75).toInt()
        val percent90Index = (list.size*0.9).toInt()
        // Two separate sorted copies, since a sample's loss and jitter ranks differ; the input
        // list is left unsorted.
        val sortedLossList = list.sortedBy { it.packetsLostPercent }
        val sortedJitterList = list.sortedBy { it.jitter }
        val result = SIPAudioResult(
            packetLossAverageWeighted,
            packetLossAverage,
            sortedLossList[percent10Index].packetsLostPercent,
            sortedLossList[percent25Index].packetsLostPercent,
            sortedLossList[percent50Index].packetsLostPercent,
            sortedLossList[percent75Index].packetsLostPercent,
            sortedLossList[percent90Index].packetsLostPercent,
            jitterAverage,
            sortedJitterList[percent10Index].jitter,
            sortedJitterList[percent25Index].jitter,
            sortedJitterList[percent50Index].jitter,
            sortedJitterList[percent75Index].jitter,
            sortedJitterList[percent90Index].jitter
        )
        Log.d(TAG, result.toString())
        return result
    }

    fun sendResult(result: SIPAudioResult){
        val map = mixPanelDefaultProps()
        // Loss figures are sent as strings with two decimals, jitter figures as plain integer
        // text.
        map["packetLostAverage"] = String.format("%.2f", result.packetLostAverage)
        map["packetLostWeightedAverage"] = String.format("%.2f", result.packetLostWeightedAverage)
        map["packetLostPercent10"] = String.format("%.2f", result.packetLostPercent10)
        map["packetLostPercent25"] = String.format("%.2f", result.packetLostPercent25)
        map["packetLostPercent50"] = String.format("%.2f", result.packetLostPercent50)
        map["packetLostPercent75"] = String.format("%.2f", result.packetLostPercent75)
        map["packetLostPercent90"] = String.format("%.2f", result.packetLostPercent90)

        map["jitterAverage"] = result.jitterAverage.toString()
        map["jitterPercent10"] = result.jitterPercent10.toString()
        map["jitterPercent25"] = result.jitterPercent25.toString()
        map["jitterPercent50"] = result.jitterPercent50.toString()
        map["jitterPercent75"] = result.jitterPercent75.toString()
        map["jitterPercent90"] = result.jitterPercent90.toString()
        mixpanelRecord("AudioStats", map)
    }
}
