/*
 * Represents one activity record: its timestamps, numeric type and state, contact and voicemail
 * details, assignee, messages, notes and callback data. It can be duplicated through the copy
 * constructor and passed between Android components as a Parcelable, where writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order. Most string getters
 * turn null into an empty string, and getStringState maps the numeric state onto a text label.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.util.List;

public class ActivityM implements MightyCallType, Parcelable {

    private String mActivityId;
    private long mCreated;
    private long mUpdated;
    private String mBNumber;
    private int mType;
    private int mState;
    private String mRNumber;
    private String mREmail;
    private String mRName;
    private String mExternalMsgId;
    private String mFacebookPageId;
    private String mAge;
    private String mRMessage;
    private String mVMLink;
    private int mVMDuration;
    private String mAssignedTo;
    private boolean canbegrabbed;
    private String actionGuid;

    /**
     * Messages and notes are carried neither through the parcel nor through the copy constructor,
     * so a copied or unparcelled instance has them null.
     */
    private List<Message> mMessages;
    private List<Note> mNotes;

    private CallbackData callback;
    /**
     * Attachments are not parcelled, and the copy constructor shares the same list object with its
     * source.
     */
    private List<String> mAttachments;

    /**
     * Stored independently of mNotes and carried through both the parcel and the copy, so it can
     * be nonzero while mNotes is null.
     */
    private int mNotesCount;

    /**
     * Returned by the string getters in place of null, so callers can use the result without a
     * null check.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Text labels for the numeric states 0 to 3, produced by getStringState.
     */
    private static final String STATE_OPEN = "open";
    private static final String STATE_ASSIGNED = "assigned";
    private static final String STATE_NEW = "new";
    private static final String STATE_CLOSED = "closed";

    public ActivityM() {
    }

    /**
     * Copies scalars directly and duplicates each non-null string with new String, leaving a field
     * null when the source's is null. The callback object and the attachments list are shared
     * references, and messages and notes are left null.
     */
    public ActivityM(ActivityM source) {
        if (source.mActivityId != null) mActivityId = new String(source.mActivityId);
        mCreated = source.mCreated;
        mUpdated = source.mUpdated;
        mType = source.mType;
        mState = source.mState;
        mVMDuration = source.mVMDuration;
        canbegrabbed = source.canbegrabbed;
        if (source.mRNumber != null) mRNumber = new String(source.mRNumber);
        if (source.mBNumber != null) mBNumber = new String(source.mBNumber);
        if (source.mREmail != null) mREmail = new String(source.mREmail);
        if (source.mRName != null) mRName = new String(source.mRName);
        if (source.mExternalMsgId != null) mExternalMsgId = new String(source.mExternalMsgId);
        if (source.mRMessage != null) mRMessage = new String(source.mRMessage);
        if (source.mVMLink != null) mVMLink = new String(source.mVMLink);
        if (source.mAssignedTo != null) mAssignedTo = new String(source.mAssignedTo);
        if (source.mAttachments != null) {
            mAttachments = source.mAttachments;
        }
        mNotesCount = source.mNotesCount;
        if (source.mFacebookPageId != null) mFacebookPageId = new String(source.mFacebookPageId);
        if (source.mAge != null) mAge = new String(source.mAge);
        // actionGuid and callback are read through getters that return the raw field, so a null in
        // the source stays null here.
        if (source.getActionGuid() != null) actionGuid = new String(source.getActionGuid());
        if (source.getCallback() != null) callback = source.getCallback();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Moving, adding or removing a
     * field on one side without the other shifts every later read and corrupts the object.
     */
    private ActivityM(Parcel in) {
        mActivityId = ParcelUtils.readStringFromParcel(in);
        mCreated = in.readLong();
        mUpdated = in.readLong();
        mType = in.readInt();
        mState = in.readInt();
        mVMDuration = in.readInt();
        mRNumber = ParcelUtils.readStringFromParcel(in);
        mBNumber = ParcelUtils.readStringFromParcel(in);
        mREmail = ParcelUtils.readStringFromParcel(in);
        mRName = ParcelUtils.readStringFromParcel(in);
        mExternalMsgId = ParcelUtils.readStringFromParcel(in);
        mFacebookPageId = ParcelUtils.readStringFromParcel(in);
        mAge = ParcelUtils.readStringFromParcel(in);
        mRMessage = ParcelUtils.readStringFromParcel(in);
        mVMLink = ParcelUtils.readStringFromParcel(in);
        mAssignedTo = ParcelUtils.readStringFromParcel(in);
        mNotesCount = in.readInt();
        // The boolean travels as an int, and any positive value reads back as true, matching the 1
        // or 0 that is written.
        canbegrabbed = in.readInt() > 0;
        actionGuid = ParcelUtils.readStringFromParcel(in);
        // The class loader of CallbackData lets the nested Parcelable be recreated, and a null
        // written by writeParcelable reads back as null.
        callback = in.readParcelable(CallbackData.class.getClassLoader());
    }

    public String getActivityId() {
        // Unlike getBNumber, getActionGuid and the list getters, this returns EMPTY_STRING when
        // the field is unset.
        return mActivityId == null ? EMPTY_STRING : mActivityId;
    }

    public void setActivityId(String id) {
        mActivityId = id;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    /**
     * Returns the raw field, so the result can be null, unlike most of the string getters here.
     */
    public String getBNumber() {
        return mBNumber;
    }

    public void setBNumber(String bNumber) {
        mBNumber = bNumber;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getRNumber() {
        return mRNumber == null ? EMPTY_STRING : mRNumber;
    }

    public void setRNumber(String rNumber) {
        mRNumber = rNumber;
    }

    public String getREmail() {
        return mREmail == null ? EMPTY_STRING : mREmail;
    }

    public void setREmail(String email) {
        mREmail = email;
    }

    public String getRName() {
        return mRName == null ? EMPTY_STRING : mRName;
    }

    public void setRName(String rName) {
        mRName = rName;
    }

    public String getExternalMsgId() {
        return mExternalMsgId == null ? EMPTY_STRING : mExternalMsgId;
    }

    public void setExternalMsgId(String externalMsgId) {
        mExternalMsgId = externalMsgId;
    }

    public String getFacebookPageId() {
        return mFacebookPageId == null ? EMPTY_STRING : mFacebookPageId;
    }

    public void setFacebookPageId(String pageId) {
        mFacebookPageId = pageId;
    }

    public String getRMessage() {
        return mRMessage == null ? EMPTY_STRING : mRMessage;
    }

    public void setRMessage(String rMessage) {
        mRMessage = rMessage;
    }

    public String getVMLink() {
        return mVMLink == null ? EMPTY_STRING : mVMLink;
    }

    public void setVMLink(String vMLink) {
        mVMLink = vMLink;
    }

    public int getVMDuration() {
        return mVMDuration;
    }

    public void setVMDuration(int duration) {
        mVMDuration = duration;
    }

    public String getAssignedTo() {
        return mAssignedTo == null ? EMPTY_STRING : mAssignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        mAssignedTo = assignedTo;
    }

    public List<Note> getNotes() {
        return mNotes;
    }

    public void setNotes(List<Note> notes) {
        mNotes = notes;
    }

    public List<Message> getMessages() {
        return mMessages;
    }

    public void setMessages(List<Message> messages) {
        mMessages = messages;
    }

    public List<String> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<String> attachments) {
        mAttachments = attachments;
    }

    public int getNotesCount() {
        return mNotesCount;
    }

    public void setNotesCount(int notesCount) {
        mNotesCount = notesCount;
    }

    public void setAge(String age) {
        mAge = age;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same order the Parcel constructor reads them. That order
        // differs from the field declarations (mVMDuration comes right after mState, and mRNumber
        // comes before mBNumber), so both sides must be kept aligned by hand.
        ParcelUtils.writeStringToParcel(dest, mActivityId);
        dest.writeLong(mCreated);
        dest.writeLong(mUpdated);
        dest.writeInt(mType);
        dest.writeInt(mState);
        dest.writeInt(mVMDuration);
        ParcelUtils.writeStringToParcel(dest, mRNumber);
        ParcelUtils.writeStringToParcel(dest, mBNumber);
        ParcelUtils.writeStringToParcel(dest, mREmail);
        ParcelUtils.writeStringToParcel(dest, mRName);
        ParcelUtils.writeStringToParcel(dest, mExternalMsgId);
        ParcelUtils.writeStringToParcel(dest, mFacebookPageId);
        ParcelUtils.writeStringToParcel(dest, mAge);
        ParcelUtils.writeStringToParcel(dest, mRMessage);
        ParcelUtils.writeStringToParcel(dest, mVMLink);
        ParcelUtils.writeStringToParcel(dest, mAssignedTo);
        dest.writeInt(mNotesCount);
        dest.writeInt(canbegrabbed ? 1 : 0);
        ParcelUtils.writeStringToParcel(dest, actionGuid);
        // The incoming flags are passed on so the nested callback is written under the same write
        // mode.
        dest.writeParcelable(callback,flags);
    }

    /**
     * Maps the numeric state to its label: 0 is open, 1 assigned, 2 new and 3 closed, so for
     * example an mState of 2 gives "new".
     */
    public String getStringState() {
        switch (mState) {
            case 0:
                return ActivityM.STATE_OPEN;
            case 1:
                return ActivityM.STATE_ASSIGNED;
            case 2:
                return ActivityM.STATE_NEW;
            case 3:
                return ActivityM.STATE_CLOSED;
        }
        // Any other value, such as 4 or a negative number, returns null rather than a label, so
        // callers must check the result.
        return null;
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
     * Required by the Parcelable contract: createFromParcel delegates to the private Parcel
     * constructor, and newArray only allocates an array of the requested size with every slot
     * null.
     */
    public static final Parcelable.Creator<ActivityM> CREATOR
            = new Parcelable.Creator<ActivityM>() {
        @Override
        public ActivityM createFromParcel(Parcel in) {
            return new ActivityM(in);
        }

        @Override
        public ActivityM[] newArray(int size) {
            return new ActivityM[size];
        }
    };

    public CallbackData getCallback() {
        return callback;
    }

    public void setCallback(CallbackData callback) {
        this.callback = callback;
    }
}
