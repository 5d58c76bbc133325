/*
 * Turns journal items into display text for a message thread: day keys, day headers, agent and
 * time captions, gallery items for attachments, and an inbound or outbound label. Each timestamp
 * is read in the created pattern and converted from TimeHelper.DEFAULT_TIME_ZONE into the zone of
 * the lazily fetched application user. Day keys from getDateGroup come out as "yyyy-MM-dd", which
 * is the input pattern getDateHeader expects. The MMS and SMS limit checks and the usage refresh
 * pass straight through to ProfileManager.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.ui.gallery.GalleryItem
import com.almenix.mightycall.util.TimeHelper
import java.util.Locale
import java.util.TimeZone

class MessageThreadHelper() {
    /**
     * Fetched once, on first use; when it is null, a null zone id and a null zone go to
     * User.getUserTimeZone.
     */
    private val user: User? by lazy { MightyCallApplication.getInstance().getUser() }

    /**
     * The caption prefix depends on the agent type, and "group" leaves out the agent name. An
     * unknown or null type gives an empty string, which getMessageInfoString treats as having no
     * agent.
     */
    private fun getAgentStr(item: JournalItem): String {
        return when (item.agent?.type) {
            "user", "voiceMailBox" -> {
                "${
                    MightyCallApplication.getInstance().getString(R.string.to)
                }: ${item.agent?.name}"
            }

            "group" -> {
                MightyCallApplication.getInstance().getString(R.string.to_group)
            }

            "namedGroup" -> {
                "${
                    MightyCallApplication.getInstance().getString(R.string.group)
                }: ${item.agent?.name}"
            }

            else -> ""
        }
    }

    private fun getAuthorOfFile(item: JournalItem): String {
        // Inbound files are credited to the contact that matches the client address, and outbound
        // files to the agent. Any other origin, or a lookup with no match, gives an empty author.
        return when (item.origin) {
            "inbound" -> {
                ContactsHelper.getContactDisplayNameByNumber(item.getClientAddress())?.name ?: ""
            }

            "outbound" -> {
                item.agent?.name ?: ""
            }

            else -> ""
        }
    }

    /**
     * The created time is converted to the user's local calendar day, so a message near midnight
     * in the default zone can fall on a different day than its raw timestamp shows.
     */
    fun getDateGroup(journalItem: JournalItem): String {
        return TimeHelper.changeDateAndTimeFormat(
            journalItem.created.toString(),
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
            "yyyy-MM-dd",
            TimeHelper.DEFAULT_TIME_ZONE,
            User.getUserTimeZone(user?.getTimeZoneid(), user?.getTimeZone())
        ).orEmpty()
    }

    fun getDateHeader(
        dateString: String
    ): String {
        // This reformat passes null zones, so only the pattern changes; the current date it is
        // compared with is formatted in the user's zone.
        var getDate = TimeHelper.changeDateAndTimeFormat(
            dateString, "yyyy-MM-dd", "MMM d, yyyy", null, null
        )
        val currentDate = TimeHelper.getCurrentDateAndTime(
            "MMM d, yyyy",
            User.getUserTimeZone(user?.getTimeZoneid(), user?.getTimeZone()),
            Locale.getDefault()
        )

        // This is a case-sensitive match of the two formatted strings; only today's header is
        // replaced, and it becomes the literal "Today".
        if (getDate.equals(currentDate, ignoreCase = false)) {
            getDate = "Today"
        }

        return getDate.orEmpty()
    }

    fun getGalleryItems(
        journalItem: JournalItem
    ): ArrayList<GalleryItem>? {
        val allAttachments = journalItem.allAttachments
        if (!allAttachments.isNullOrEmpty()) {
            val author = getAuthorOfFile(journalItem)
            // A missing created time becomes empty, and the formatter's null result then also
            // becomes empty.
            val time = journalItem.created.orEmpty()

            val date = TimeHelper.changeDateAndTimeFormat(
                time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                "dd.MM.yy 'at' h.mm a",
                TimeHelper.DEFAULT_TIME_ZONE,
                User.getUserTimeZone(user?.getTimeZoneid(), user?.getTimeZone())
            ).orEmpty()

            // One GalleryItem is made per attachment, and all of them share the same author and
            // date; a null url becomes an empty string.
            return allAttachments.map {
                GalleryItem(it.url.orEmpty(), author, date, null)
            }.toCollection(ArrayList())
        }
        // This returns null, not an empty list, when there are no attachments.
        return null
    }

    fun getInOutForMixPanel(journalItem: JournalItem): String {
        // Any other origin, including null, gives an empty string.
        return if (journalItem.origin == "outbound") {
            "Outbound"
        } else if (journalItem.origin == "inbound") {
            "Inbound"
        } else ""
    }

    fun getMessageInfoString(
        journalItem: JournalItem, userTimeZone: TimeZone
    ): String {

        val timeCreated = getTime(journalItem, userTimeZone)
        val agentStr = getAgentStr(journalItem)

        // The agent text comes first, then a comma and the time; a time that cannot be formatted is
        // left out. With no agent text the result is just the time, or empty.
        return if (agentStr.isNotBlank()) listOfNotNull(agentStr, timeCreated).joinToString(", ") else timeCreated.orEmpty()
    }

    /**
     * The result is null when the formatter returns null; otherwise it looks like "3:05 PM".
     */
    fun getTime(
        journalItem: JournalItem, userTimeZone: TimeZone
    ): String? {
        return TimeHelper.changeDateAndTimeFormat(
            journalItem.created,
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
            "h:mm a",
            TimeHelper.DEFAULT_TIME_ZONE,
            userTimeZone
        )
    }

    fun isMMSOverLimit(): Boolean {
        return ProfileManager.isMMSOverLimit
    }

    fun isMMSSendAvailable() = ProfileManager.isMMSSendAvailable
    fun isSMSOverLimit(): Boolean {
        return ProfileManager.isSMSOverLimit
    }

    fun updateMessageUsage() {
        // The callback is empty, so nothing here reacts when the refresh finishes; the limit flags
        // have to be read again afterwards.
        ProfileManager.updateMessageUsage { }
    }
}
