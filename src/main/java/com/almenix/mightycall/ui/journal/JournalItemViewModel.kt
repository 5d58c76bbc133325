/*
 * Wraps a single JournalItem (a call, message, voicemail or callback record) and turns its origin,
 * type and state strings into the icons, titles, texts, flags and analytics labels a journal card
 * shows. Reads work on whatever item is held and fall back to null, 0, "" or "N/A" when the item
 * or a field is missing. Changes such as comments, read state, workflow state and voice-to-text go
 * through a JournalRequestRepository that reports back through the listener methods at the end of
 * the class. A successful repository action triggers onResponse, then pullRequest, then
 * onGetJournalRequestSuccess, which swaps in the fresh item and tells the
 * JournalItemViewModelListener to redraw. Parcelling keeps only the item, so a restored instance
 * has a repository but no listener.
 */
package com.almenix.mightycall.ui.journal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Response
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.models.models.Contact
import com.almenix.mightycall.models.models.VoiceToTextStatus
import com.almenix.mightycall.models.models.journal.ExternalContact
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.models.journal.JournalUser
import com.almenix.mightycall.models.models.journal.VoiceMail
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.repositories.JournalRequestRepository
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.ui.gallery.GalleryItem
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.ext.isDocument
import com.almenix.mightycall.util.ext.isImage
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.almenix.mightycall.util.ext.stripPhoneNumber
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The class is its own repository listener, so every repository created here reports back to this
 * instance, and the class also serves as a coroutine scope tied to its own job.
 */
class JournalItemViewModel() : ViewModel(), Parcelable, JournalRequestRepository.JournalRequestRepositoryListener, CoroutineScope {

    private var job = SupervisorJob()
    /**
     * Coroutines started in this scope run on the main thread, and the SupervisorJob keeps one
     * failing child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Holds the detach flag that setOnDetach writes and getOnDetach exposes to observers.
     */
    private val mOnDetach = MutableLiveData<Boolean>()
    private var repository: JournalRequestRepository? = null
    /**
     * Replaced wholesale by setJournalItem and by each successful refetch, so getters always read
     * the most recent item.
     */
    private var journalItem: JournalItem? = null
    /**
     * Optional; every callback goes through a safe call, so with no listener the results of
     * network actions are silently dropped.
     */
    private var listener: JournalItemViewModelListener? = null

    /**
     * Rebuilds an instance from a parcel written by writeToParcel; only the item is read back, so
     * the listener stays null until setListener is called.
     */
    constructor(parcel: Parcel) : this() {
        // API 33 added the typed readParcelable overload; older releases only have the untyped
        // one.
        journalItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(JournalItem::class.java.classLoader, JournalItem::class.java)
        else
            parcel.readParcelable(JournalItem::class.java.classLoader)
        // A new repository is created instead of restored, bound to this instance as its listener.
        repository = JournalRequestRepository(this)
    }

    interface JournalItemViewModelListener {
        fun onRequestUpdated()
        fun showToastError(text: String)
        fun showToastSuccess(text: String)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field the Android Parcelable machinery
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<JournalItemViewModel> {
        override fun createFromParcel(parcel: Parcel): JournalItemViewModel {
            return JournalItemViewModel(parcel)
        }

        override fun newArray(size: Int): Array<JournalItemViewModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Main constructor: stores the item and the optional listener, then creates the repository
     * that reports back to this instance.
     */
    constructor(journalItem: JournalItem, listener: JournalItemViewModelListener? = null) : this() {
        this.journalItem = journalItem
        this.listener = listener
        repository = JournalRequestRepository(this)
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    /**
     * Only the journal item is written; the repository and listener are rebuilt or set again after
     * unparcelling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(journalItem, flags)
    }

    /**
     * Builds the agent line from the agent type. For example, type "namedGroup" with name
     * "Support" gives the group label, a colon and "Support", while "user" and "voiceMailBox" use
     * the "to" label instead. An unknown type or a missing agent gives "N/A", which
     * getMessageInfoString treats as "no agent".
     */
    fun getAgent(): String {
        var agent = "N/A"
        journalItem?.agent?.let { journalAgentInfo ->
            agent = when (journalAgentInfo.type) {
                "namedGroup" -> {
                    "${MightyCallApplication.getInstance().getString(R.string.group)}: ${journalAgentInfo.name}"
                }
                "user", "voiceMailBox" -> {
                    "${MightyCallApplication.getInstance().getString(R.string.to)}: ${journalAgentInfo.name}"
                }
                "group" -> {
                    // Plain "group" ignores the agent name and shows only a fixed label.
                    MightyCallApplication.getInstance().getString(R.string.to_group)
                }
                else -> {
                    "N/A"
                }
            }
        }
        return agent
    }

    /**
     * A missing B number is formatted as an empty string rather than returned as null.
     */
    fun getBNumber(): String {
        return PhoneNumberHelper.formatPhoneNumber(journalItem?.bNumber ?: "")
    }

    fun getBNumberLabel(): String?{
        return journalItem?.label
    }

    /**
     * Picks the list icon from origin, then type, then state; 0 means "no icon" and is returned
     * for any combination not listed. Outbound calls that are missed or unanswered share the
     * cancelled-call icon.
     */
    fun getCallTypeImage(): Int {
        val journalOrigin = journalItem?.origin
        val type = journalItem?.type
        val state = journalItem?.state

        if (journalOrigin == "outbound") {
            when (type) {
                "call" -> {
                    return when (state) {
                        "noAnswer", "missed" ->
                            R.drawable.ic_history_outbound_cancelled_call
                        "connected" ->
                            R.drawable.ic_history_outbound_dialed_call
                        else -> 0
                    }
                }
                "message" ->
                    return if (journalItem?.getConversationStatus() == true)
                        // Messages that belong to a conversation get the thread icon, others the
                        // single-message icon; a null status counts as not in a conversation.
                        R.drawable.ic_outbound_thread else R.drawable.ic_outbound
                "messageThread" ->
                    return R.drawable.ic_outbound_thread
            }
        } else if (journalOrigin == "inbound") {
            when (type) {
                "call" -> {
                    return when (state) {
                        "dropped" ->
                            R.drawable.ic_history_inbound_dropped_call
                        "connected" ->
                            R.drawable.ic_history_inbound_accepted_call
                        "missed" ->
                            R.drawable.ic_history_inbound_missed_call
                        "voiceMail" ->
                            if (getRecordingLink() == null) {
                                // An inbound voicemail with no recording link (see
                                // getRecordingLink) shows the empty-voicemail icon instead of the
                                // playable one.
                                R.drawable.ic_empty_voicemail
                            } else R.drawable.ic_history_inbound_voicemail
                        else -> 0
                    }
                }
                "messageThread" ->
                    return R.drawable.ic_inbound_thread
                "message" ->
                    return if (journalItem?.getConversationStatus() == true)
                        R.drawable.ic_inbound_thread else R.drawable.ic_inbound
            }
        } else if (journalOrigin == "callback"){
            // Callbacks are matched on state alone, whatever their type.
            when (state) {
                "connected" ->
                    return R.drawable.ic_callback_connected
                "missed" ->
                    return R.drawable.ic_callback_missed
                "noAnswer" ->
                    return R.drawable.ic_callback_unanswered
            }
        }
        return 0
    }

    fun getClientAddress(): String? {
        // Widget clients have no phone number, so their widget name is shown unformatted in its
        // place; isUnknown compares against this value.
        if (isWidget()) return getClientWidgetName()
        return PhoneNumberHelper.formatPhoneNumber(journalItem?.getClientAddress() ?: "")
    }

    /**
     * Prefers a non-blank full name from the latest external contact, then a device contact name;
     * returns null when neither exists.
     */
    fun getClientName(): String? {
        journalItem?.getClientLatestExternalContact()?.fullName?.let {
            if(it.isNotBlank()){
                return it
            }
        }
        // apply returns early with the name when the entry is a real contact; otherwise the entry
        // falls through to run { null }, so lookups that match no contact still produce null.
        return ContactsHelper.getContactDisplayNameByNumber(journalItem?.getClientAddress())?.apply {
            if(isContact){
                return name
            }
        }?.run { null }
    }

    /**
     * Same order as getClientName, but returns the full NameEntry; an external-contact name is
     * wrapped as a contact entry together with the formatted client number.
     */
    fun getClientNameEntry(): NameEntry?{
        val clientAddress = journalItem?.getClientAddress()
        journalItem?.getClientLatestExternalContact()?.fullName?.let {
            if(it.isNotBlank()){
                return NameEntry(it, true, clientAddress?.let { address -> PhoneNumberHelper.formatPhoneNumber(address) })
            }
        }
        return ContactsHelper.getContactDisplayNameByNumber(clientAddress)
    }

    fun getClientWidgetName(): String? {
        return journalItem?.getClientWidgetName()
    }

    fun getCreated() : String? {
        return journalItem?.created
    }

    /**
     * Parses the stored seven-digit-fraction timestamp in TimeHelper.DEFAULT_TIME_ZONE and renders
     * it in the user's zone as month, day, year and 12-hour time.
     */
    fun getCreated(userTimeZone: TimeZone): String? {
        return TimeHelper.changeDateAndTimeFormat(journalItem?.created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "MMM d, yyyy h:mm a", TimeHelper.DEFAULT_TIME_ZONE, userTimeZone)
    }

    fun getComment(): String? {
        return journalItem?.comment
    }

    fun getDate(userTimeZone: TimeZone): String? {
        return TimeHelper.changeDateAndTimeFormat(journalItem?.created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "dd MMM yyyy", TimeHelper.DEFAULT_TIME_ZONE, userTimeZone)
    }

    /**
     * Drops one leading "00:" so short durations lose the empty hour field; "00:05:12" becomes
     * "05:12", "00:00:07" becomes "00:07", and "01:02:03" is kept as is.
     */
    fun getDuration() :String? {
        return if (journalItem?.duration != null) {
            journalItem?.duration?.let { duration ->
                if (duration.indexOf("00:", 0) == 0) {
                    duration.substring(3)
                } else {
                    duration
                }
            }
        } else {
            null
        }
    }

    fun getExternalContacts(): ArrayList<ExternalContact>? {
        return journalItem?.getExternalContacts()
    }

    /**
     * Returns null for a missing item or an empty attachment list; otherwise one GalleryItem per
     * attachment, all sharing the same author and timestamp, with an empty URL when the attachment
     * has none.
     */
    fun getGalleryItems() : ArrayList<GalleryItem>? {
        journalItem?.run {
            allAttachments.takeIf { !it.isNullOrEmpty() }?.let { attachments ->
                val user = MightyCallApplication.getInstance().user
                val author = getAuthorOfFile()
                // The timestamp is rendered in the signed-in user's time zone; a format failure
                // gives an empty string rather than null.
                val timestamp = TimeHelper.changeDateAndTimeFormat(this@JournalItemViewModel.journalItem?.created ?: "",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
                    "dd.MM.yy 'at' h.mm a",
                    TimeHelper.DEFAULT_TIME_ZONE,
                    User.getUserTimeZone(user?.timeZoneid, user?.timeZone)) ?: ""
                val galleryItems: ArrayList<GalleryItem> = ArrayList()
                for (attachment in attachments)
                    galleryItems.add(GalleryItem(attachment.url ?: "", author, timestamp, null))
                return galleryItems
            }
        }
        return null
    }

    /**
     * Only inbound and outbound get a label; callbacks and unknown origins give "".
     */
    fun getInOutForMixPanel(): String {
        return when (journalItem?.origin) {
            "outbound" -> "Outbound"
            "inbound" -> "Inbound"
            else -> ""
        }
    }

    /**
     * Picks the string resource for the card's action bar from the same origin, type and state
     * checks as getJournalType. Combinations not listed, such as outbound calls, fall through to
     * the generic request title.
     */
    fun getJournalCardActionBarTitle(): Int {
        val journalOrigin = journalItem?.origin
        val type = journalItem?.type
        val state = journalItem?.state

        when (journalOrigin) {
            "callback" -> return R.string.card_title_callback_request
            "inbound" -> when (type) {
                "message", "messageThread" -> return R.string.card_title_text_message
                "call" -> when (state) {
                    "connected", "dropped", "missed" -> return R.string.card_title_incoming_call
                    "voiceMail" -> return R.string.card_title_voicemail
                }
            }
            "outbound" -> when (type) {
                "message", "messageThread" -> return R.string.card_title_text_message
            }
        }
        return R.string.card_title_request
    }

    fun getJournalItem(): JournalItem? {
        return journalItem
    }

    /**
     * Classifies the item for callers; callbacks match on origin alone, inbound calls split into
     * CALL and VOICEMAIL by state, and outbound calls are CALL whatever their state. Anything else
     * is null.
     */
    fun getJournalType(): JournalType? {
        val journalOrigin = journalItem?.origin
        val type = journalItem?.type
        val state = journalItem?.state

        when (journalOrigin) {
            "callback" -> return JournalType.CALLBACK
            "inbound" -> when (type) {
                "message", "messageThread" -> return JournalType.SMS
                "call" -> when (state) {
                    "connected", "dropped", "missed" -> return JournalType.CALL
                    "voiceMail" -> return JournalType.VOICEMAIL
                }
            }
            "outbound" -> when (type) {
                "message", "messageThread" -> return JournalType.SMS
                "call" -> return JournalType.CALL
            }
        }
        return null
    }

    fun getMessage() : String?{
        return journalItem?.text
    }

    /**
     * Icon for a message preview. With attachments, an image anywhere wins, then a document, then
     * the generic attachment icon; without attachments, any non-null text gives the text icon,
     * otherwise null.
     */
    fun getMessageIcon(): Int? {
        journalItem?.getAttachmentsUrls()?.let { attachmentUrls ->
            var hasAttachment = false
            var hasImage = false
            var hasDocument = false

            for (urlString in attachmentUrls) {
                // Blank URLs are skipped, so a list made only of blank entries falls through to
                // the text check.
                if (urlString.isBlank()) continue
                // Each URL is checked through the application's ContentResolver, first as a
                // document and then as an image.
                val isDocument = Uri.parse(urlString).isDocument(MightyCallApplication.getInstance().contentResolver)
                if (isDocument) {
                    hasDocument = true
                }
                val isImage = Uri.parse(urlString).isImage(MightyCallApplication.getInstance().contentResolver)
                if (isImage) {
                    hasAttachment = true
                    hasImage = true
                } else {
                    hasAttachment = true
                }
            }
            // Example: URLs [report document, photo] set both flags, and the image icon is chosen
            // because hasImage is checked first.
            if (hasAttachment) {
                return if (hasImage)
                    R.drawable.ic_message_image
                else if (hasDocument)
                    R.drawable.ic_message_document
                else
                    R.drawable.ic_message_other_attachment
            }
        }
        if (journalItem?.text != null) {
            return R.drawable.ic_text_message
        }
        return null
    }

    /**
     * Joins the agent and the time, for example "To: Sales, 3:15 PM"; when getAgent yields "N/A"
     * only the time is returned.
     */
    fun getMessageInfoString(userTimeZone: TimeZone): String? {
        var infoString = getTime(userTimeZone)
        getAgent().let { agentString ->
            if (agentString != "N/A")
                infoString = "$agentString, $infoString"
        }
        return infoString
    }

    fun getNecessaryWFState(isOpen: Boolean): String {
        return if (isOpen) {
            "Open"
        } else {
            "Resolved"
        }
    }

    /**
     * Calling this also cancels the scope's job, so any coroutine launched in this scope
     * afterwards starts already cancelled.
     */
    fun getOnDetach(): LiveData<Boolean> {
        job.cancel()
        return mOnDetach
    }

    fun getParties(): ArrayList<JournalUser>? {
        return journalItem?.getJournalUserList()
    }

    /**
     * Read state matters only for messages and voicemails; every other item is reported as read
     * (true). For messages the stored value is returned as is and may be null.
     */
    fun getReadStatus(): Boolean? {
        when (journalItem?.type) {
            "message", "messageThread" ->
                return journalItem?.readStatus
            "call" -> {
                if ("voiceMail" == journalItem?.state) {
                    return journalItem?.readStatus
                }
            }
        }
        return true
    }

    /**
     * "Read" or "Unread" only for inbound messages and inbound voicemails; outbound items, other
     * call states and other types give "". A null read status counts as "Unread".
     */
    fun getReadStatusForMixPanel(): String {
        if ("inbound" == journalItem?.origin) {
            when (journalItem?.type) {
                "message", "messageThread" ->
                    return if (journalItem?.readStatus == true) "Read" else "Unread"
                "call" -> {
                    if ("voiceMail" == journalItem?.state) {
                        return if (journalItem?.readStatus == true) "Read" else "Unread"
                    }
                }
                else -> return ""
            }
        }
        return ""
    }

    /**
     * Unread marker: a voicemail needs an explicit false read status and a playable recording; a
     * message needs an explicit false. A null status shows no marker (0).
     */
    fun getReadStatusIcon(): Int {
        when (journalItem?.type) {
            "call" -> {
                if ("voiceMail" == journalItem?.state &&
                        journalItem?.readStatus == false &&
                        getRecordingLink() != null)
                    return R.drawable.ic_unread
            }
            "message", "messageThread" ->
                if (journalItem?.readStatus == false)
                    return R.drawable.ic_unread
        }
        return 0
    }

    /**
     * Connected calls and callbacks use the call recording link, inbound voicemails use the
     * voicemail link, and every other combination has no recording (null). The icon, read-marker
     * and needPlay checks all depend on this result.
     */
    fun getRecordingLink(): String? {
        val journalOrigin = journalItem?.origin
        val type = journalItem?.type
        val state = journalItem?.state

        when (journalOrigin) {
            "callback" -> {
                when (state) {
                    "connected" -> {
                        return journalItem?.callOrCallbackRecordingLink
                    }
                }
            }
            "inbound" -> {
                when (type) {
                    "call" -> {
                        when (state) {
                            "connected" -> {
                                return journalItem?.callOrCallbackRecordingLink
                            }
                            "voiceMail" -> {
                                return journalItem?.getVoiceMailRecordingLink()
                            }
                        }
                    }
                }
            }
            "outbound" -> {
                when (type) {
                    "call" -> {
                        when (state) {
                            "connected" -> {
                                return journalItem?.callOrCallbackRecordingLink
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    fun getRequestCardAdditionalTextField(): String? {
        // The elvis chain takes the first non-null field, so an empty but non-null text still
        // hides the comment and voicemail text and leads to the attachment fallback.
        val text = journalItem?.text ?: journalItem?.comment ?: journalItem?.voiceMailText
        // Fall back to the first attachment's file name when there is no text
        if (text.isNullOrBlank()) {
            return journalItem?.allAttachments?.firstOrNull()?.fileName
        }
        return text
    }

    fun getRequestId(): String? {
        return journalItem?.id
    }

    /**
     * Maps origin, type and state to the status keys used elsewhere in the class; needPlay checks
     * for "connected" and "voicemail". Outbound "noAnswer" becomes "cancelled", and unlisted
     * combinations, including outbound missed calls and all messages, give null.
     */
    fun getStatus(): String? {
        val journalOrigin = journalItem?.origin
        val type = journalItem?.type
        val state = journalItem?.state

        when (journalOrigin) {
            "outbound" -> when (type) {
                "call" -> when (state) {
                    "connected" -> return "connected"
                    "noAnswer" -> return "cancelled"
                }
            }
            "inbound" -> when (type) {
                "call" -> when (state) {
                    "dropped" -> return "dropped"
                    "connected" -> return "connected"
                    "missed" -> return "missed"
                    "voiceMail" -> return "voicemail"
                }
            }
            "callback" -> when (state) {
                "noAnswer" -> return "callback_no_answer"
                "connected" -> return "callback_connected"
                "missed" -> return "callback_missed"
            }
        }
        return null
    }

    fun getTime(userTimeZone: TimeZone): String? {
        return TimeHelper.changeDateAndTimeFormat(journalItem?.created, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", "h:mm a", TimeHelper.DEFAULT_TIME_ZONE, userTimeZone)
    }

    /**
     * Outbound and inbound calls share the same state labels here; only messages are split by
     * direction.
     */
    fun getTypeForMixPanel(): String {
        when (journalItem!!.type) {
            "message", "messageThread" -> {
                return when (journalItem?.origin) {
                    "outbound" ->
                        "Outbound_Message"
                    "inbound" ->
                        "Inbound_Message"
                    else -> ""
                }
            }
            "call" -> {
                when (journalItem!!.state) {
                    "connected" ->
                        return "Connected"
                    "voiceMail" ->
                        return "Voicemail"
                    "noAnswer" ->
                        return "Unanswered"
                    "dropped" ->
                        return "Dropped"
                    "missed" ->
                        return "Missed"
                    else -> return ""
                }
            }
            else -> return ""
        }
    }

    fun getVTT(): String? {
         return journalItem?.voiceMailText
    }

    fun getVoiceMail(): VoiceMail? {
        return journalItem?.getVoiceMail()
    }

    fun getVoiceMailDuration(): String? {
        return journalItem?.getVoiceMailDuration()
    }

    /**
     * Turns the user's voice-to-text status code into the enum's name; a missing status, or a code
     * the enum does not know, gives null.
     */
    fun getVoiceToTextStatus(): String? {
        val user = MightyCallApplication.getInstance().user
        if(user?.vttStatus != null)
            return VoiceToTextStatus.getStatus(user.vttStatus.toInt())?.name
        return null
    }

    /**
     * Checks the client address against the application's black list manager.
     */
    fun isBlocked(): Boolean {
        val blackListManager = MightyCallApplication.getInstance().blackListManager
        return blackListManager.isBlocked(journalItem?.getClientAddress())
    }

    fun isContact(): Boolean {
        ContactsHelper.getContactDisplayNameByNumber(journalItem?.getClientAddress())?.let { nameEntry ->
            return nameEntry.isContact
        }
        return false
    }

    /**
     * True only for the origin and state pairs listed; inbound voicemails and all callbacks and
     * messages are false.
     */
    fun isItCallType(): Boolean {
        val journalOrigin = journalItem?.origin
        val type = journalItem?.type
        val state = journalItem?.state

        if (journalOrigin == "outbound") {
            if (type == "call" && (state == "connected" || state == "missed" || state == "noAnswer")) {
                return true
            }
        } else if (journalOrigin == "inbound") {
            if (type == "call" && (state == "dropped" || state == "connected" || state == "missed")) {
                return true
            }
        }
        return false
    }

    fun isMMSOverLimit(): Boolean{
        return ProfileManager.isMMSOverLimit
    }

    fun isMMSSendAvailable(): Boolean?{
        return ProfileManager.isMMSSendAvailable
    }

    fun isMightyCallContact(): Boolean{
        return getContact() != null
    }

    /**
     * Both conditions are needed: the status must be exactly "recorded" and a call recording link
     * must be present.
     */
    fun isRecorded(): Boolean {
        if ("recorded" == journalItem?.recordingStatus) {
            journalItem?.callOrCallbackRecordingLink?.let {
                return true
            }
        }
        return false
    }

    fun isSMSOverLimit(): Boolean {
        return ProfileManager.isSMSOverLimit
    }

    /**
     * Reports through the callback whether the item's B number is one of the account's toll-free
     * numbers: null when the list cannot be fetched or no number matches, otherwise that number's
     * flag. The elvis branch reports null when the safe call yields null, for example when there
     * is no repository.
     */
    fun isTollFree(result: (Boolean?) -> Unit) {
        val bNumber = getBNumber().stripPhoneNumber(true)
        repository?.getBusinessNumbers {
            if (it != null) {
                var bTollFree: Boolean? = null
                // Numbers are compared after stripping formatting on both sides; if several
                // accounts match, the last one wins.
                for (account in it.phoneNumbers) {
                    val number = account.number?.stripPhoneNumber(true)
                    if (number != null && bNumber == number) {
                         bTollFree = account.isTollFree
                    }
                }
                result.invoke(bTollFree)
            } else {
                result.invoke(null)
            }
        }?: result.invoke(null)
    }

    /**
     * Case-insensitive, so "unknown" and "UNKNOWN" match as well; a widget client is tested by its
     * widget name.
     */
    fun isUnknown(): Boolean {
        return getClientAddress().equals("Unknown",true)
    }

    fun isVoiceToTextAvailable(): Boolean {
        val user = MightyCallApplication.getInstance().user
        if (user?.vttStatus != null)
            return VoiceToTextStatus.isVoiceToTextAvailable(user.vttStatus.toInt())
        return false
    }

    fun isVoiceToTextEnabled(): Boolean {
        val user = MightyCallApplication.getInstance().user
        if (user?.vttStatus != null)
            return VoiceToTextStatus.isVoiceToTextEnabled(user.vttStatus.toInt())
        return false
    }

    /**
     * Anything that is not "Resolved" counts as open, so a null or unrecognised workflow state
     * also gives true.
     */
    fun isWFStateOpen(): Boolean {
        return "Open".equals(
            getWorkFlowState(),
            true
        ) || !"Resolved".equals(
            getWorkFlowState(),
            true
        )
    }

    fun isWidget(): Boolean {
        return journalItem?.getClientType()?.let {
            "widget" == it
        } ?: false
    }

    /**
     * Playback is offered only when getStatus is "connected" or "voicemail" and a recording link
     * exists; callbacks report "callback_connected" and so never qualify here.
     */
    fun needPlay(): Boolean {
        ("connected" == getStatus() || "voicemail" == getStatus()).let {
            if (it) getRecordingLink()?.let { return true } ?: return false
        }
        return false
    }

    /**
     * A null comment sends nothing; an empty string is still sent. The result arrives through the
     * listener methods below.
     */
    fun updateComment(comment: String?) {
         comment?.let {
             repository?.setComment(journalItem?.id, comment)
         }
    }

    /**
     * Opens the add-contact screen with the client number prefilled under the "phone" extra, using
     * request code 0.
     */
    fun newContact(activity: Activity) {
        activity.startActivityForResult(Intent(activity, Router.getContactsAddClass()).apply {
            putExtra("phone", journalItem?.getClientAddress())
        }, 0)
    }

    private fun getContact(): ArrayList<Contact>?{
         return ContactsHelper.getMCContactWithNumber(journalItem?.getClientAddress())
    }

    /**
     * Several matching app contacts show a chooser, exactly one opens directly, and none returns
     * false so the caller can offer something else.
     */
    fun openContact(activity: Activity): Boolean {
        val contactItems = getContact()
        if(contactItems != null && contactItems.size > 1) {
            DialogHelper.showChoiceContactAlert(activity, contactItems, true)
            return true
        } else if (contactItems != null && contactItems.size == 1) {
            Router.openContact(activity, contactItems[0], true)
            return true
        }
        return false
    }

    /**
     * Without an id nothing is requested; the response arrives in onGetJournalRequestSuccess or
     * onGetJournalRequestFailure.
     */
    fun pullRequest() {
        journalItem?.id?.let {
            repository?.getRequest(it)
        }
    }

    fun deleteComment() {
        repository?.deleteComment(journalItem?.id)
    }

    /**
     * Adds the client number to or removes it from the black list; success and error both call
     * onRequestUpdated, so the UI refreshes either way. A missing client address does nothing.
     */
    fun setBlocked(block: Boolean) {
        journalItem?.getClientAddress()?.let { clientPhoneNumber ->
            val phoneNumber = clientPhoneNumber.stripPhoneNumber()
             if(block){
                 MightyCallApplication.getInstance().blackListManager.addToBlackList(phoneNumber, Response.Listener { _: Result ->
                     listener?.onRequestUpdated()
                 }, Response.ErrorListener { _: VolleyError ->
                     listener?.onRequestUpdated()
                 })
            }else {
                 MightyCallApplication.getInstance().blackListManager.removeFromBlackList(phoneNumber, Response.Listener { _: Result ->
                     listener?.onRequestUpdated()
                 }, Response.ErrorListener { _: VolleyError ->
                     listener?.onRequestUpdated()
                 })
             }
        }
    }

    /**
     * Only replaces the item; nothing is fetched and the listener is not notified.
     */
    fun setJournalItem(journalItem: JournalItem?) {
        this.journalItem = journalItem
    }

    fun setListener(listener: JournalItemViewModelListener?){
        this.listener = listener
    }

    /**
     * Uses LiveData.setValue, so it must be called on the main thread.
     */
    fun setOnDetach(isDetach: Boolean) {
        mOnDetach.value = isDetach
    }

    fun setReadStatus(status: Boolean){
        repository?.setReadStatus(journalItem?.id, status)
    }

    /**
     * Sends "Open" or "Resolved" through getNecessaryWFState; the callback compares the returned
     * state case-insensitively with "resolved" and shows the opened toast for any other value.
     */
    fun setWFlowStatus(isOpen: Boolean) {
        repository?.setWFlowStatus(journalItem?.id,
            getNecessaryWFState(
                isOpen
            )
        ) { workFlowString ->
            if (workFlowString.lowercase(Locale.getDefault()) == "resolved") {
                listener?.showToastSuccess(
                    MightyCallApplication.getInstance().getString(R.string.toast_request_resolved)
                )
            } else {
                listener?.showToastSuccess(
                    MightyCallApplication.getInstance().getString(R.string.toast_request_opened)
                )
            }
        }
    }

    /**
     * Refreshes message usage with an empty callback, so the caller gets no result here.
     */
    fun updateMessageUsage(){
        ProfileManager.updateMessageUsage{}
    }

    /**
     * The toast text depends only on connectivity: the no-internet message when offline, otherwise
     * the generic unknown-error text.
     */
    override fun onErrorResponse(error: VolleyError) {
        var message = MightyCallApplication.getInstance().getString(R.string.unknown_error)
        val context = MightyCallApplication.getInstance().applicationContext
        if (!context.isNetworkAvailable()) {
            message = MightyCallApplication.getInstance()
                .getString(R.string.no_internet_connection_message)
        }
        listener?.showToastError(message)
    }

    /**
     * The failure message is not shown; the same connectivity check as onErrorResponse picks the
     * toast.
     */
    override fun onGetJournalRequestFailure(message: String?) {
        var toastMessage = MightyCallApplication.getInstance().getString(R.string.unknown_error)
        val context = MightyCallApplication.getInstance().applicationContext
        if (!context.isNetworkAvailable()) {
            toastMessage = MightyCallApplication.getInstance()
                .getString(R.string.no_internet_connection_message)
        }
        listener?.showToastError(toastMessage)
    }

    override fun onGetJournalRequestSuccess(journalItem: JournalItem?) {
        if (journalItem != null) {
            // SMS items keep the conversation status of the previous item
            val conversationStatus = this.journalItem?.getConversationStatus()?: false
            this.journalItem = journalItem
            // The type check runs on the new item, so only items that are SMS after the refetch
            // get the status copied over.
            if (getJournalType() == JournalType.SMS)
                this.journalItem?.setConversationStatus(conversationStatus)
            listener?.onRequestUpdated()
        } else {
            // A null item is handled like a failed fetch, so the error text is shown.
            onGetJournalRequestFailure(null)
        }
    }

    /**
     * Author label for gallery items: the contact name of the client for inbound items, the agent
     * name for outbound ones, and "" otherwise or when no name is found.
     */
    private fun getAuthorOfFile(): String{
        return journalItem?.run {
            when(origin){
                "inbound" ->
                    ContactsHelper.getContactDisplayNameByNumber(getClientAddress())?.name
                "outbound" ->
                    agent?.name
                else -> null
            }
        }?: ""
    }

    /**
     * Repository callback after a successful action; refetching the item is what brings the new
     * state to the listener.
     */
    override fun onResponse() {
        pullRequest()
    }

    /**
     * On success shows a success dialog, refreshes the user profile so the voice-to-text checks
     * above see the new status, and records the analytics event; on failure it only records the
     * failure event.
     */
    fun enableVoiceToText(context: Context, activity: AppCompatActivity) {
        repository?.enableVoiceToText {
            if(it){
                DialogHelper.openSuccessDialog(context)
                ProfileManager.updateUser(activity)
                AnalyticsManager.getInstance().record(
                    "VoiceToText_Activate", "UI", "Journal_Card", "Result", "Success"
                )
            }else{
                AnalyticsManager.getInstance().record(
                    "VoiceToText_Activate", "UI", "Journal_Card", "Result", "Fail"
                )
            }
        }
    }

    private fun getWorkFlowState(): String? {
        return journalItem?.workFlowState
    }

    /**
     * Result type of getJournalType; outbound calls and inbound missed, dropped or connected calls
     * all fall under CALL.
     */
    enum class JournalType {
        SMS, VOICEMAIL, CALL, CALLBACK
    }
}
