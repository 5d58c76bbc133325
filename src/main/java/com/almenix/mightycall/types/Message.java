/*
 * A chat or text message record: an external id, created and updated times, sender details, text,
 * recipient, message type, deleted and read flags, and an optional list of attachment strings. It
 * can be written to and rebuilt from an Android Parcel. writeToParcel and the private parcel
 * constructor must handle the fields in the same order.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class Message implements MightyCallType, Parcelable {

    private static final String EMPTY_STRING = "";
    private String mExtMessageId;
    private long mCreated;
    private long mUpdated;
    private String mSenderName;
    private String mSernderId;
    private String mMessage;
    private String mSenderLogin;
    private List<String> mAttachments;
    private String	 recipientid;
    private String	 msgtype;
    private boolean isDeleted;
    private boolean isRead;

    public Message() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field has to go in
     * the same position in both methods, or every later value is read from the wrong place.
     */
    private Message(Parcel parcel) {
        mExtMessageId = ParcelUtils.readStringFromParcel(parcel);
        mCreated = parcel.readLong();
        mUpdated = parcel.readLong();
        mSenderName = ParcelUtils.readStringFromParcel(parcel);
        mSernderId = ParcelUtils.readStringFromParcel(parcel);
        mMessage = ParcelUtils.readStringFromParcel(parcel);
        mSenderLogin = ParcelUtils.readStringFromParcel(parcel);
        recipientid = ParcelUtils.readStringFromParcel(parcel);
        msgtype = ParcelUtils.readStringFromParcel(parcel);
        // Each boolean travels as one byte, and any nonzero byte reads as true.
        isDeleted = parcel.readByte() != 0;
        isRead = parcel.readByte() != 0;
        // An attachment count comes first, then that many strings. A count of 0 leaves
        // mAttachments null, so an empty list that is written comes back as null. Example:
        // ["a","b"] is written as 2, "a", "b".
        int len = parcel.readInt();
        if (len > 0) {
            mAttachments = new ArrayList<String>();

            for (int i = 0; i < len; i++) {
                mAttachments.add(ParcelUtils.readStringFromParcel(parcel));
            }
        }
    }

    /**
     * Android uses CREATOR to rebuild a Message from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel parcel) {
            return new Message(parcel);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String mSsgtype) {
        this.msgtype = mSsgtype;
    }

    public String getRecipientid() {
        return recipientid;
    }

    public void setRecipientid(String mRecipientid) {
        this.recipientid = mRecipientid;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean mDeleted) {
        this.isDeleted = mDeleted;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getSenderLogin() {
        return mSenderLogin;
    }

    public void setSenderLogin(String sender_login) {
        this.mSenderLogin = sender_login;
    }

    public List<String> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<String> mAttachments) {
        this.mAttachments = mAttachments;
    }

    public String getSernderId() {
        return mSernderId;
    }

    public void setSernderId(String senderId) {
        this.mSernderId = senderId;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        this.mSenderName = senderName;
    }

    public String getExtMessageId() {
        return mExtMessageId;
    }

    public void setExtMessageId(String messageId) {
        this.mExtMessageId = messageId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        this.mCreated = created;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(long updated) {
        this.mUpdated = updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mExtMessageId);
        dest.writeLong(mCreated);
        dest.writeLong(mUpdated);
        ParcelUtils.writeStringToParcel(dest, mSenderName);
        ParcelUtils.writeStringToParcel(dest, mSernderId);
        ParcelUtils.writeStringToParcel(dest, mMessage);
        ParcelUtils.writeStringToParcel(dest, mSenderLogin);
        ParcelUtils.writeStringToParcel(dest, recipientid);
        ParcelUtils.writeStringToParcel(dest, msgtype);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        // A null list is written as count 0, the same as an empty list.
        if (mAttachments == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mAttachments.size());
            for (String string : mAttachments) {
                ParcelUtils.writeStringToParcel(dest, string);
            }
        }
    }

}
