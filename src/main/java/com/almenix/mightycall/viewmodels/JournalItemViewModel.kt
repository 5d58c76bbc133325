/*
 * Wraps one journal item and derives the values a row shows from it: the formatted number and its
 * label, the message and voicemail text, whether a recording can be played, and the creation time
 * in the user's time zone. It also picks drawable ids for the call-type and read-status icons by
 * comparing the item's origin, type and state strings with the private constants in the companion
 * object. Nothing is cached, so each getter reads journalItem again on every access. Every getter
 * unwraps journalItem with !!, so they all throw once journalItem has been set to null.
 */
package com.almenix.mightycall.viewmodels

import com.almenix.mightycall.R
import com.almenix.mightycall.models.JournalItem
import com.almenix.mightycall.util.MightyCallUtils
import java.util.TimeZone

class JournalItemViewModel(journalItem: JournalItem) {

    var journalItem: JournalItem? = journalItem

    val bNumber: String?
        get() = MightyCallUtils.formatPhoneNumber(journalItem!!.getBNumber())

    val bNumberLabel: String?
        get() = journalItem!!.getLabel()

    /**
     * The icon is chosen by origin first, then type, then state; the callback origin looks at
     * state only. A combination with no branch returns 0, meaning no icon. Examples are an
     * outbound call in state "missed", or any item whose origin is "internal". Another example:
     * origin "inbound", type "call" and state "voiceMail" gives ic_history_inbound_voicemail.
     */
    val callTypeImage: Int
        get() {
            when {
                ORIGIN_OUTBOUND == journalItem!!.origin -> {
                    when {
                        TYPE_MESSAGE == journalItem!!.type -> return R.drawable.ic_outbound
                        TYPE_CALL == journalItem!!.type -> {
                            when {
                                STATE_NO_ANSWER == journalItem!!.state -> return R.drawable.ic_history_outbound_cancelled_call
                                STATE_CONNECTED == journalItem!!.state -> return R.drawable.ic_history_outbound_dialed_call
                            }
                        }
                        TYPE_MESSAGE_THREAD == journalItem!!.type -> return R.drawable.ic_outbound_thread
                    }
                }
                ORIGIN_INBOUND == journalItem!!.origin -> {
                    when {
                        TYPE_MESSAGE == journalItem!!.type -> return R.drawable.ic_inbound
                        TYPE_CALL == journalItem!!.type -> {
                            when {
                                STATE_MISSED == journalItem!!.state -> return R.drawable.ic_history_inbound_missed_call
                                STATE_VOICEMAIL == journalItem!!.state -> return R.drawable.ic_history_inbound_voicemail
                                STATE_CONNECTED == journalItem!!.state -> return R.drawable.ic_history_inbound_accepted_call
                                STATE_DROPPED == journalItem!!.state -> return R.drawable.ic_history_inbound_dropped_call
                            }
                        }
                        TYPE_MESSAGE_THREAD == journalItem!!.type -> return R.drawable.ic_inbound_thread
                    }
                }
                ORIGIN_CALLBACK == journalItem!!.origin -> {
                    when {
                        STATE_MISSED == journalItem!!.state -> return R.drawable.ic_callback_missed
                        STATE_CONNECTED == journalItem!!.state -> return R.drawable.ic_callback_connected
                        STATE_NO_ANSWER == journalItem!!.state -> return R.drawable.ic_callback_unanswered
                    }
                }
            }
            return 0
        }

    /**
     * Calls get a read or unread icon only when they are voicemails, messages and message threads
     * always get one, and every other type gets 0. readStatus is unwrapped with !!, so a null read
     * flag throws on the types that need it.
     */
    val readStatusIcon: Int
        get() {
            if (journalItem!!.type == TYPE_CALL) {
                return if (STATE_VOICEMAIL == journalItem!!.state) {
                    if (!journalItem!!.readStatus!!) R.drawable.ic_unread else R.drawable.ic_read
                } else 0
            } else if (journalItem!!.type == TYPE_MESSAGE_THREAD || journalItem!!.type == TYPE_MESSAGE) {
                return if (!journalItem!!.readStatus!!) R.drawable.ic_unread else R.drawable.ic_read
            }
            return 0
        }

    val message: String?
        get() = journalItem!!.text

    fun getVoiceMailVTT(): String? {
        return journalItem!!.getVoiceMailText()
    }

    /**
     * This is true only when the status is exactly "recorded" (case-sensitive) and a recording
     * link is also present. A "recorded" status with no link reports false.
     */
    val isRecorded: Boolean
        get() = if ("recorded" == journalItem!!.getRecordingStatus()) {
            journalItem!!.getRecordingLink() != null
        } else false

    /**
     * Reads created as a UTC timestamp with seven fractional-second digits and renders a 12-hour
     * time such as "3:05 PM" in the given zone. The nullable result comes straight from
     * MightyCallUtils.
     */
    fun getTime(userTimeZone: TimeZone): String? {
        return MightyCallUtils.changeDateAndTimeFormat(journalItem!!.created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "h:mm a", userTimeZone)
    }

    /**
     * Matching uses exact string equality, so "voiceMail" and "voicemail" count as different
     * states. Only constants named in callTypeImage or readStatusIcon affect an icon.
     */
    companion object {
        /**
         * Mighty Call Objects Type string identifiers
         */
        private val TYPE_CALL = "call"
        private val TYPE_MESSAGE_THREAD = "messageThread"
        private val TYPE_MESSAGE = "message"
        private val TYPE_CALLBACK_REQUEST = "callbackRequest"
        private val TYPE_DEFAULT = "default"
        private val TYPE_TASK = "task"
        private val TYPE_SERVICE = "service"
        private val TYPE_ALL = "all"
        private val TYPE_UNSPECIFIED = "unspecified"

        /**
         * Mighty Call Objects State string identifiers
         */
        private val STATE_ALL = "all"
        private val STATE_VOICEMAIL = "voiceMail"
        private val STATE_SCHEDULED = "scheduled"
        private val STATE_MISSED = "missed"
        private val STATE_DROPPED = "dropped"
        private val STATE_CONNECTED = "connected"
        private val STATE_MESSAGE = "message"
        private val STATE_NO_ANSWER = "noAnswer"

        /**
         * Mighty Call Objects Origin string identifiers
         */
        private val ORIGIN_ALL = "all"
        private val ORIGIN_UNSPECIFIED = "unspecified"
        private val ORIGIN_CALLBACK = "callback"
        private val ORIGIN_INBOUND = "inbound"
        private val ORIGIN_INTERNAL = "internal"
        private val ORIGIN_OUTBOUND = "outbound"
    }


}
