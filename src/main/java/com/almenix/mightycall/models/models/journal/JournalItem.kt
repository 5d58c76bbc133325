/*
 * Holds one journal entry that Gson parses from JSON and that Android passes between components as
 * a Parcelable. Several public properties read through nested objects: the business number,
 * recording, voicemail, workflow state and client. Those properties return null whenever the
 * nested object is absent. writeToParcel and the Parcel constructor must keep the same field
 * order, because values are read back by position. compareTo orders items newest first by their
 * parsed created time. The companion object is the Parcelable creator and also builds new outbound
 * message items.
 */
package com.almenix.mightycall.models.models.journal

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.ext.isImage

open class JournalItem() : Comparable<JournalItem>, Parcelable {

    /**
     * Reads and writes go through bNumberInfo. When it is null the getter returns null and the
     * setter does nothing, unlike the recording properties below, which create their holder on
     * demand.
     */
    var bNumber: String?
        get() = bNumberInfo?.bNumber
        set(value) {
            bNumberInfo?.setNumber(value)
        }

    var label: String?
        get() = bNumberInfo?.label
        set(value) {
            bNumberInfo?.label = value
        }

    var callOrCallbackRecordingLink: String?
        get() = recordData?.link
        set(value) {
            // Creating the holder first keeps a link set on an item that has no recording data
            // instead of dropping it. recordingStatus follows the same pattern.
            if (recordData == null) {
                recordData = JournalRecordData()
            }
            recordData?.link = value
        }

    var recordingStatus: String?
        get() = recordData?.status
        set(value) {
            if (recordData == null) {
                recordData = JournalRecordData()
            }
            recordData?.status = value
        }

    /**
     * Like bNumber, the voiceMailText and workFlowState setters are ignored while voicemail or
     * wfstate is null.
     */
    var voiceMailText: String?
        get() = voicemail?.text
        set(value) {
            voicemail?.text = value
        }

    var workFlowState: String?
        get() = wfstate?.state
        set(value) {
            wfstate?.state = value
        }

    val allAttachments: List<JournalAttachment>?
        get() = attachments

    @SerializedName("id")
    var id: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("client")
    private var clientInfo: JournalClientInfo? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("created")
    var created: String? = null

    @SerializedName("agent")
    var agent: JournalAgentInfo? = null

    @SerializedName("businessNumber")
    private var bNumberInfo: JournalBusinessNumberInfo? = null

    @SerializedName("users")
    private var journalUsers: ArrayList<JournalUser>? = null

    @SerializedName("origin")
    var origin: String? = null

    @SerializedName("comment")
    var comment: String? = null
        private set

    @SerializedName("text")
    var text: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("voicemail")
    private var voicemail: VoiceMail? = null

    @SerializedName("recording")
    private var recordData: JournalRecordData? = null

    /**
     * readStatus and inConversation are nullable but default to false, so a missing JSON key
     * leaves them false.
     */
    @SerializedName("read")
    var readStatus: Boolean? = false
        private set

    @SerializedName("inConversation")
    private var inConversation: Boolean? = false

    @SerializedName("wfstate")
    private var wfstate: WorkFlowState? = null

    @SerializedName("attachments")
    private var attachments: ArrayList<JournalAttachment>? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later value onto the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        state = parcel.readString()
        // On API 33 (TIRAMISU) and later the typed readParcelable overload is used, and older
        // versions fall back to the class-loader-only overload. Every nested Parcelable below
        // follows this pattern.
        clientInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(JournalClientInfo::class.java.classLoader, JournalClientInfo::class.java) else parcel.readParcelable(JournalClientInfo::class.java.classLoader)
        type = parcel.readString()
        created = parcel.readString()
        agent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(JournalAgentInfo::class.java.classLoader, JournalAgentInfo::class.java) else parcel.readParcelable(JournalAgentInfo::class.java.classLoader)
        bNumberInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(JournalBusinessNumberInfo::class.java.classLoader, JournalBusinessNumberInfo::class.java) else parcel.readParcelable(JournalBusinessNumberInfo::class.java.classLoader)
        // The list is created before reading, so journalUsers is never null after unparceling.
        // attachments is handled the same way.
        journalUsers = ArrayList()
        parcel.readTypedList(journalUsers!!, JournalUser.CREATOR)
        origin = parcel.readString()
        comment = parcel.readString()
        text = parcel.readString()
        duration = parcel.readString()
        voicemail = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(VoiceMail::class.java.classLoader, VoiceMail::class.java) else parcel.readParcelable(VoiceMail::class.java.classLoader)
        recordData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(JournalRecordData::class.java.classLoader, JournalRecordData::class.java) else parcel.readParcelable(JournalRecordData::class.java.classLoader)
        // readValue restores the boxed Boolean written by writeValue, so a null written comes back
        // as null.
        readStatus = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        inConversation = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        wfstate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(WorkFlowState::class.java.classLoader, WorkFlowState::class.java) else parcel.readParcelable(WorkFlowState::class.java.classLoader)
        attachments = ArrayList()
        parcel.readTypedList(attachments!!, JournalAttachment.CREATOR)
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    /**
     * Newest first: with this item at 2000 ms and other at 1000 ms, otherCreatedDate <
     * thisCreateDate gives -1, so this item sorts ahead. An item with no created string counts as
     * 0 ms and sorts behind items with positive timestamps.
     */
    override fun compareTo(other: JournalItem): Int {
        // Both sides parse created with the same pattern, which has seven fractional-second digits
        // and a literal Z.
        val otherCreatedDate =
            other?.created?.let { TimeHelper.convertDateAndTimeToMilliseconds(it, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'") } ?: 0L
        val thisCreateDate = created?.let { TimeHelper.convertDateAndTimeToMilliseconds(it, "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'") } ?: 0L
        return if (otherCreatedDate < thisCreateDate) {
            -1
        } else if (otherCreatedDate == thisCreateDate) {
            0
        } else {
            1
        }
    }

    fun setAttachments(attachments: ArrayList<JournalAttachment>) {
        this.attachments = attachments
    }

    fun setBNumberInfo(bNumberInfo: JournalBusinessNumberInfo) {
        this.bNumberInfo = bNumberInfo
    }

    fun setClientInfo(clientInfo: JournalClientInfo) {
        this.clientInfo = clientInfo
    }

    fun setReadStatus(readStatus: Boolean) {
        this.readStatus = readStatus
    }

    fun getVoiceMail(): VoiceMail? {
        return voicemail
    }

    fun setWFState(wfstate: WorkFlowState?) {
        this.wfstate = wfstate
    }

    fun getClientType(): String? {
        return clientInfo?.type
    }

    fun getClientAddress(): String? {
        return clientInfo?.address
    }

    fun getClientLatestExternalContact() = clientInfo?.latestExternalContact

    fun getClientWidgetName(): String? {
        return clientInfo?.widgetName
    }

    fun getExternalContacts(): ArrayList<ExternalContact>? {
        return clientInfo?.resolvedExternalContacts
    }


    fun getConversationStatus(): Boolean? {
        return inConversation
    }

    fun setConversationStatus(inConversation: Boolean) {
        this.inConversation = inConversation
    }

    fun getJournalUserList(): ArrayList<JournalUser>? = journalUsers

    fun clearVoiceMail() {
        voicemail = null
    }

    fun getVoiceMailRecordingLink(): String? {
        return voicemail?.getLink()
    }

    fun getVoiceMailDuration(): String? {
        return voicemail?.duration
    }

    /**
     * The elvis operator binds tighter than the comparison, so this is (size ?: 0) > 0. A null
     * list gives 0 > 0, which is false, and so does an empty list.
     */
    fun hasAttachments(): Boolean {
        return attachments?.size ?: 0 > 0
    }

    /**
     * Null or blank URLs are skipped, so the result can be shorter than attachments. It is an
     * empty list, not null, when attachments is null.
     */
    fun getAttachmentsUrls(): ArrayList<String> {
        val urls = ArrayList<String>()

        attachments?.forEach { attachment ->
            val url = attachment.url
            if (!url.isNullOrBlank()) {
                urls.add(url)
            }
        }

        return urls
    }

    /**
     * Each non-blank URL is parsed into a Uri and classified by isImage using the application's
     * content resolver. An attachment with a null or blank URL is left out here and in
     * getNonImageAttachments, so together the two lists need not cover every attachment.
     */
    fun getImageAttachments(): List<JournalAttachment> {
        val imageAttachments = mutableListOf<JournalAttachment>()
        attachments?.forEach { attachment ->
            val url = attachment.url
            if (!url.isNullOrBlank()) {
                val uri = Uri.parse(url)
                val contentResolver = MightyCallApplication.getInstance().contentResolver
                if (uri.isImage(contentResolver)) {
                    imageAttachments.add(attachment)
                }
            }
        }
        return imageAttachments
    }

    fun getNonImageAttachments(): List<JournalAttachment> {
        val imageAttachments = mutableListOf<JournalAttachment>()
        attachments?.forEach { attachment ->
            val url = attachment.url
            if (!url.isNullOrBlank()) {
                val uri = Uri.parse(url)
                val contentResolver = MightyCallApplication.getInstance().contentResolver
                if (!uri.isImage(contentResolver)) {
                    imageAttachments.add(attachment)
                }
            }
        }
        return imageAttachments
    }

    override fun toString(): String {
        return "JournalItem(id=$id, attachments=$attachments)"
    }

    /**
     * The write order here defines the layout that the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(state)
        parcel.writeParcelable(clientInfo, flags)
        parcel.writeString(type)
        parcel.writeString(created)
        parcel.writeParcelable(agent, flags)
        parcel.writeParcelable(bNumberInfo, flags)
        parcel.writeTypedList(journalUsers)
        parcel.writeString(origin)
        parcel.writeString(comment)
        parcel.writeString(text)
        parcel.writeString(duration)
        parcel.writeParcelable(voicemail, flags)
        parcel.writeParcelable(recordData, flags)
        parcel.writeValue(readStatus)
        parcel.writeValue(inConversation)
        parcel.writeParcelable(wfstate, flags)
        parcel.writeTypedList(attachments)
    }

    /**
     * A companion object named CREATOR is stored in a static field of that name, which is where
     * Android looks for the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<JournalItem> {
        override fun createFromParcel(parcel: Parcel): JournalItem {
            return JournalItem(parcel)
        }

        override fun newArray(size: Int): Array<JournalItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Builds an outbound message item that starts as read. The client address is set to
         * number, and the business number is labelled from the current user's profile, with a null
         * label when there is no current user. id and created stay null, so compareTo treats the
         * item as time 0.
         */
        fun generateNewJournalItem(number: String, businessNumber: String): JournalItem {
            return JournalItem().apply {
                type = "message"
                origin = "outbound"
                setReadStatus(true)
                setClientInfo(JournalClientInfo().apply {
                    address = number
                })
                setBNumberInfo(JournalBusinessNumberInfo().apply {
                    setNumber(businessNumber)
                    this.label = ProfileManager.currentUser?.getLabelForPhone(businessNumber)
                })
            }
        }
    }
}
