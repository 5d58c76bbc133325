package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.util.List;

/**
 * MightyCall activity.
 */
public class ActivityM implements MightyCallType, Parcelable {

    /**
     * String getters below return this constant in place of null. getBNumber, getActionGuid,
     * getCallback and the list getters return their fields as stored and may return null.
     */
    private static final String EMPTY_STRING = "";

    private static final String STATE_NEW = "new";

    private static final String STATE_CLOSED = "closed";

    private static final String STATE_ASSIGNED = "assigned";

    private static final String STATE_OPEN = "open";


    private boolean canbegrabbed;

    private String mActivityId, actionGuid;

    private long mCreated, mUpdated;

    private int mType, mVMDuration, mState;

    private String mRNumber, mBNumber, mREmail, mRName, mExternalMsgId, mFacebookPageId, mAge, mRMessage, mVMLink;

    private CallbackData callback;

    private int mNotesCount;

    private String mAssignedTo;

    private List<Message> mMessages;

    private List<Note> mNotes;

    /**
     * List of attachment filenames.
     */
    private List<String> mAttachments;

    /**
     * Constructor.
     */
    public ActivityM() {
    }

    /**
     * Copy constructor.
     *
     * @param copy
     *            activity to be copied.
     */
    public ActivityM(final ActivityM copy) {
        // Fields left null in the source are skipped, which leaves them at their default of null.
        // The lists, the callback and the attachments are shared with the source rather than
        // duplicated.
        if (copy.mActivityId != null) {
            mActivityId = copy.mActivityId;
        }
        mCreated = copy.mCreated;
        mUpdated = copy.mUpdated;
        mType = copy.mType;
        mState = copy.mState;
        mVMDuration = copy.mVMDuration;
        canbegrabbed = copy.canbegrabbed;

        if (copy.mRNumber != null) {
            mRNumber = copy.mRNumber;
        }
        if (copy.mBNumber != null) {
            mBNumber = copy.mBNumber;
        }
        if (copy.mREmail != null) {
            mREmail = copy.mREmail;
        }
        if (copy.mRName != null) {
            mRName = copy.mRName;
        }
        if (copy.mExternalMsgId != null) {
            mExternalMsgId = copy.mExternalMsgId;
        }
        if (copy.mRMessage != null) {
            mRMessage = copy.mRMessage;
        }
        if (copy.mVMLink != null) {
            mVMLink = copy.mVMLink;
        }
        if (copy.mAssignedTo != null) {
            mAssignedTo = copy.mAssignedTo;
        }
        if (copy.mAttachments != null) {
            mAttachments = copy.mAttachments;
        }
        mNotesCount = copy.mNotesCount;
        mMessages = copy.mMessages;
        mNotes = copy.mNotes;
        if (copy.mFacebookPageId != null) {
            mFacebookPageId = copy.mFacebookPageId;
        }
        if (copy.mAge != null) {
            mAge = copy.mAge;
        }
        if(copy.getActionGuid()!=null){
            actionGuid = copy.getActionGuid();
        }
        if(copy.getCallback()!=null){
            callback = copy.getCallback();
        }
    }

    /**
     * The flags argument is ignored. Both CREATOR and this constructor end up in the private
     * Parcel reader.
     */
    public ActivityM(Parcel source, int flags){
        this(source);
    }

    /**
     * Reads must follow exactly the order and types written by writeToParcel. Adding, removing or
     * reordering a field on one side without the other shifts every later value. Fields not
     * written there come back null or 0 after a round trip.
     */
    private ActivityM(Parcel source){
        mActivityId = ParcelUtils.readStringFromParcel(source);
        mCreated = source.readLong();
        mUpdated = source.readLong();
        mType = source.readInt();
        mState = source.readInt();
        mVMDuration = source.readInt();
        mRNumber = ParcelUtils.readStringFromParcel(source);
        mBNumber = ParcelUtils.readStringFromParcel(source);
        mREmail  = ParcelUtils.readStringFromParcel(source);
        mRName = ParcelUtils.readStringFromParcel(source);
        mExternalMsgId  = ParcelUtils.readStringFromParcel(source);
        mFacebookPageId  = ParcelUtils.readStringFromParcel(source);
        mAge  = ParcelUtils.readStringFromParcel(source);
        mRMessage  = ParcelUtils.readStringFromParcel(source);
        mVMLink  = ParcelUtils.readStringFromParcel(source);
        mAssignedTo = ParcelUtils.readStringFromParcel(source);
        mNotesCount = source.readInt();
        // writeToParcel stores the flag as 1 or 0, and any positive int reads back as true.
        canbegrabbed = source.readInt() > 0;
        actionGuid = ParcelUtils.readStringFromParcel(source);
        // The CallbackData class loader is needed so readParcelable can rebuild that type. A null
        // written by writeParcelable reads back as null.
        callback = source.readParcelable(CallbackData.class.getClassLoader());
    }

    /**
     * Returns activity's UUID db key (unique).
     *
     * @return activity's UUID db key (unique).
     */
    public String getActivityId() {
        // Never returns null: an unset id comes back as EMPTY_STRING.
        return mActivityId == null ? EMPTY_STRING : mActivityId;
    }

    /**
     * Returns id of the assigned to user.
     *
     * @return id of the assigned to user.
     */
    public String getAssignedTo() {
        return mAssignedTo == null ? EMPTY_STRING : mAssignedTo;
    }

    /**
     * Returns list of attachment filenames.
     *
     * @return list of attachment filenames.
     */
    public List<String> getAttachments() {
        return mAttachments;
    }

    /**
     * Returns B-Party number.
     *
     * @return B-Party activity phone number.
     */
    public String getBNumber() {
        return mBNumber;
    }

    /**
     * Return Callback object.
     *
     * @return Callback object.
     */
    public CallbackData getCallback(){
        return callback;
    }

    /**
     * Back end creation datetime.
     *
     * @return created datetime as reported by the server.
     */
    public long getCreated() {
        return mCreated;
    }

    /**
     * Returns activity external message id.
     *
     * @return external message id.
     */
    public String getExternalMsgId() {
        return mExternalMsgId == null ? EMPTY_STRING : mExternalMsgId;
    }

    /**
     * Returns activity facebook page id.
     *
     * @return facebook page id.
     */
    public String getFacebookPageId() {
        return mFacebookPageId == null ? EMPTY_STRING : mFacebookPageId;
    }

    /**
     * Returns list of message instances associated with activity.
     *
     * @return list of message instances associated with activity.
     */
    public List<Message> getMessages() {
        return mMessages;
    }

    /**
     * Returns list of notes instances associated with activity.
     *
     * @return list of notes instances associated with activity.
     */
    public List<Note> getNotes() {
        return mNotes;
    }

    /**
     * Returns number of notes associated with this activity.
     *
     * @return number of notes associated with this activity.
     */
    public int getNotesCount() {
        return mNotesCount;
    }

    /**
     * Returns activity R-Email.
     *
     * @return activity R-Email.
     */
    public String getREmail() {
        return mREmail == null ? EMPTY_STRING : mREmail;
    }

    /**
     * Returns activity R-Message.
     *
     * @return activity R-Message.
     */
    public String getRMessage() {
        return mRMessage == null ? EMPTY_STRING : mRMessage;
    }

    /**
     * Returns R-Name.
     *
     * @return R-Name.
     */
    public String getRName() {
        return mRName == null ? EMPTY_STRING : mRName;
    }

    /**
     * Returns R-Party number.
     *
     * @return R-Party activity phone number.
     */
    public String getRNumber() {
        return mRNumber == null ? EMPTY_STRING : mRNumber;
    }

    /**
     * Returns activity state.
     *
     * @return activity state.
     */
    public int getState() {
        return mState;
    }


    /**
     * Returns activity state as text, or null for an unknown state.
     */
    public String getStringState() {
        // The mapping is 0 open, 1 assigned, 2 new, 3 closed. Any other stored int returns null,
        // so callers must handle null.
        switch (mState) {
            case 0:
                return STATE_OPEN;
            case 1:
                return STATE_ASSIGNED;
            case 2:
                return STATE_NEW;
            case 3:
                return STATE_CLOSED;
        }
        return null;
    }


    /**
     * Returns activity type.
     *
     * @return activity type. See {@link ActivityTypes} for a list of available types.
     */
    public int getType() {
        return mType;
    }

    /**
     * Back end update datetime.
     *
     * @return updated datetime as reported by the server.
     */
    public long getUpdated() {
        return mUpdated;
    }

    /**
     * Return activity VM duration.
     *
     * @return activity VM duration.
     */
    public int getVMDuration() {
        return mVMDuration;
    }

    /**
     * Returns activity voice mail link.
     *
     * @return VM link.
     */
    public String getVMLink() {
        return mVMLink == null ? EMPTY_STRING : mVMLink;
    }

    /**
     * Set UUID database key of the activity (unique).
     *
     * @param activityId
     *            UUID db key.
     */
    public void setActivityId(final String activityId) {
        mActivityId = activityId;
    }

    /**
     * Sets id of the assigned to user.
     *
     * @param assignedTo
     *            id of the assigned to user.
     */
    public void setAssignedTo(final String assignedTo) {
        mAssignedTo = assignedTo;
    }

    /**
     * Sets list of attachment filenames.
     *
     * @param attachments
     *            list of attachment filenames.
     */
    public void setAttachments(final List<String> attachments) {
        mAttachments = attachments;
    }

    /**
     * Sets B-Party (account/callback) number.
     *
     * @param bNumber
     *            callback r-party phone number.
     */
    public void setBNumber(final String bNumber) {
        mBNumber = bNumber;
    }

    /**
     * Set callback object.
     *
     * @param callback
     *            callback object.
     */
    public void setCallback(final CallbackData callback) {
        this.callback = callback;
    }

    /**
     * Set back end creation datetime as reported by the server.
     *
     * @param created
     *            created datetime.
     */
    public void setCreated(final long created) {
        mCreated = created;
    }

    /**
     * Sets activity external message id.
     *
     * @param extId
     *            activity external message id.
     */
    public void setExternalMsgId(final String extId) {
        mExternalMsgId = extId;
    }

    /**
     * Sets activity facebook page id.
     *
     * @param fbId
     *            activity facebook page id.
     */
    public void setFacebookPageId(final String fbId) {
        mFacebookPageId = fbId;
    }

    /**
     * Sets list of message instances associated with this activity.
     *
     * @param messages
     *            list of messages.
     */
    public void setMessages(final List<Message> messages) {
        mMessages = messages;
    }

    /**
     * Sets list of notes instances associated with this activity.
     *
     * @param notes
     *            list of notes.
     */
    public void setNotes(final List<Note> notes) {
        mNotes = notes;
    }

    /**
     * Sets number of notes associated with this activity.
     *
     * @param notesCount
     *            number of notes.
     */
    public void setNotesCount(final int notesCount) {
        mNotesCount = notesCount;
    }

    /**
     * Sets activity R-Email.
     *
     * @param rEmail
     *            activity R-Email.
     */
    public void setREmail(final String rEmail) {
        mREmail = rEmail;
    }

    /**
     * Sets activity R-Message.
     *
     * @param message
     *            activity R-Message.
     */
    public void setRMessage(final String message) {
        mRMessage = message;
    }

    /**
     * Sets activity R-Name.
     *
     * @param rName
     *            activity R-Name.
     */
    public void setRName(final String rName) {
        mRName = rName;
    }

    /**
     * Sets R-Party (callback) number.
     *
     * @param rNumber
     *            callback r-party phone number.
     */
    public void setRNumber(final String rNumber) {
        mRNumber = rNumber;
    }

    /**
     * Sets activity state.
     *
     * @param state
     *            activity state.
     */
    public void setState(final int state) {
        mState = state;
    }

    /**
     * Set activity type, see {@link ActivityTypes}.
     *
     * @param type
     *            activity type.
     */
    public void setType(final int type) {
        mType = type;
    }

    /**
     * Set back end update datetime as reported by the server.
     *
     * @param updated
     *            update datetime.
     */
    public void setUpdated(final long updated) {
        mUpdated = updated;
    }

    public void setAge(final String age) {
        this.mAge = age;
    }

    /**
     * Sets activity voice mail duration.
     *
     * @param vmDuration
     *            activity voice mail duration.
     */
    public void setVMDuration(final int vmDuration) {

        mVMDuration = vmDuration;
    }

    /**
     * Sets activity voice mail link.
     *
     * @param vmLink
     *            VM link.
     */
    public void setVMLink(final String vmLink) {
        mVMLink = vmLink;
    }

    public boolean isCanbegrabbed() {
        return canbegrabbed;
    }

    public void setCanbegrabbed(boolean canbegrabbed) {
        this.canbegrabbed = canbegrabbed;
    }

    public String getActionGuid() {
        return actionGuid;
    }

    public void setActionGuid(String actionGuid) {
        this.actionGuid = actionGuid;
    }


    /**
     * Write order defines the parcel layout and must stay in step with the private Parcel
     * constructor, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through ParcelUtils so they pair with ParcelUtils.readStringFromParcel on the
        // read side.
        ParcelUtils.writeStringToParcel(dest,mActivityId);
        dest.writeLong(mCreated);
        dest.writeLong(mUpdated);
        dest.writeInt(mType);
        dest.writeInt(mState);
        dest.writeInt(mVMDuration);
        ParcelUtils.writeStringToParcel(dest,mRNumber);
        ParcelUtils.writeStringToParcel(dest,mBNumber);
        ParcelUtils.writeStringToParcel(dest,mREmail);
        ParcelUtils.writeStringToParcel(dest,mRName);
        ParcelUtils.writeStringToParcel(dest,mExternalMsgId);
        ParcelUtils.writeStringToParcel(dest,mFacebookPageId);
        ParcelUtils.writeStringToParcel(dest,mAge);
        ParcelUtils.writeStringToParcel(dest,mRMessage);
        ParcelUtils.writeStringToParcel(dest,mVMLink);
        ParcelUtils.writeStringToParcel(dest,mAssignedTo);
        dest.writeInt(mNotesCount);
        dest.writeInt(canbegrabbed? 1 : 0);
        ParcelUtils.writeStringToParcel(dest,actionGuid);
        // The callback is written last, with the caller's flags, to match the final readParcelable
        // in the reader.
        dest.writeParcelable(callback,flags);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ActivityM> CREATOR = new Creator<ActivityM>() {
        @Override
        public ActivityM createFromParcel(Parcel parcel) {
            // Passes 0 for flags, which the constructor ignores.
            return new ActivityM(parcel, 0);
        }

        @Override
        public ActivityM[] newArray(int i) {
            return new ActivityM[i];
        }
    };
}
