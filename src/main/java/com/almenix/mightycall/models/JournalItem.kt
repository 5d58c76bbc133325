/*
 * Gson model of one journal entry, where the nested business number, recording and voicemail
 * objects are flattened into plain getters and setters. Each setter writes only into a nested
 * object that Gson has already built, so on a freshly constructed item those setters do nothing.
 * Items compare by their parsed creation time, so sorting a list puts the newest entries first.
 */
package com.almenix.mightycall.models

import com.google.gson.annotations.SerializedName
import com.almenix.mightycall.util.MightyCallUtils

/**
 * A null argument is not rejected; it is treated like an item with no creation date.
 */
open class JournalItem: Comparable<JournalItem?> {

    /**
     * This field is private and is read or written only through getBNumber, setBNumber, getLabel
     * and setLabel.
     */
    @SerializedName("businessNumber")
    private var bNumberInfo: BusinessNumberInfo? = null

    @SerializedName("origin")
    var origin: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("created")
    var created: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("recording")
    private var recordData: RecordData? = null

    @SerializedName("read")
    var readStatus: Boolean? = false

    @SerializedName("voicemail")
    private var voicemail: VoiceMail? = null

    inner class VoiceMail {
        @SerializedName("text")
        var text: String? = null
    }

    inner class BusinessNumberInfo {
        @SerializedName("number")
        var number: String? = null
        @SerializedName("label")
        var label: String? = null

        val bNumber: String?
            get() = number
    }

    inner class RecordData {
        @SerializedName("link")
        var link: String? = null
        @SerializedName("status")
        var status: String? = null
    }

    fun getBNumber(): String? {
        return bNumberInfo?.bNumber
    }

    /**
     * If the JSON had no businessNumber object, bNumberInfo is null and the new value is silently
     * dropped. The recording and voicemail setters below behave the same way.
     */
    fun setBNumber(bNumber: String?) {
        bNumberInfo?.number = bNumber
    }

    fun getLabel(): String? {
        return bNumberInfo?.label
    }

    fun setLabel(label: String?) {
        bNumberInfo?.label = label
    }

    fun getRecordingLink(): String? {
        return recordData?.link
    }

    fun setRecordingLink(link: String?) {
        recordData?.link = link
    }

    fun getRecordingStatus(): String? {
        return recordData?.status
    }

    fun setRecordingStatus(status: String?) {
        recordData?.status = status
    }

    fun getVoiceMailText(): String? {
        return voicemail?.text
    }

    fun setVoiceMailText(text: String?) {
        voicemail?.text = text
    }

    // Orders items by creation time, newest first; a missing date counts as 0.
    override operator fun compareTo(journalItem: JournalItem?): Int {
        // dateOne holds the argument's time and dateTwo holds this item's time. Each stays 0 when
        // its date is missing.
        var dateOne = 0L
        var dateTwo = 0L
        var isDateOnePresent = false
        // The argument's date is skipped only when it is null, but this item's date is also
        // skipped when it is an empty string.
        if (journalItem?.created != null) {
            dateOne = MightyCallUtils.convertDateAndTimeToMilliseconds(journalItem.created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'")
            isDateOnePresent = true
        }
        if (created != null && created!!.isNotEmpty()) {
            dateTwo = MightyCallUtils.convertDateAndTimeToMilliseconds(created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'")
        }
        // For example, if this item is from 10:00 and the other is from 09:00, then dateOne <
        // dateTwo and the result is -1, so this newer item sorts first.
        if (isDateOnePresent) {
            if (dateOne < dateTwo) {
                return -1
            } else if (dateOne == dateTwo) {
                return 0
            } else {
                return 1
            }
        } else {
            if (dateOne < dateTwo) {
                return -1
            } else if (dateOne == dateTwo) {
                return 0
            } else {
                return 1
            }
        }
    }
}
