/*
 * Message model that crosses process and component boundaries as a Parcelable. writeToParcel and
 * the private parcel constructor must handle the same fields in the same order: ID, two
 * timestamps, five strings, two flag bytes, then a counted attachment list. Android rebuilds
 * instances through CREATOR, which calls that constructor. Outside parcels, the fields are plain
 * getters and setters.
 */
package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class Message implements MightyCallType, Parcelable
{

	private static final String EMPTY_STRING = "";
	private String mExtMessageId, mSenderName, mSenderId, mMessage, mSenderLogin, recipientid, msgtype;
	private long mCreated, mUpdated;
	private boolean isDeleted, isRead;

	/**
	 * Stays null when there are no attachments; a parcel round trip turns an empty list into null.
	 */
	private List<String> mAttachments;

	/**
	 * Android calls this to rebuild a Message from a parcel or to allocate an array of them.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>()
	{
		@Override public Message createFromParcel(final Parcel parcel)
		{
			return new Message(parcel);
		}

		@Override public Message[] newArray(final int size)
		{
			return new Message[size];
		}
	};

	public Message()
	{
	}

	private Message(final Parcel parcel)
	{
		// Read order must mirror writeToParcel exactly; reading one field out of place shifts
		// every value after it.
		mExtMessageId = ParcelUtils.readStringFromParcel(parcel);
		mCreated = parcel.readLong();
		mUpdated = parcel.readLong();
		mSenderName = ParcelUtils.readStringFromParcel(parcel);
		mSenderId = ParcelUtils.readStringFromParcel(parcel);
		mMessage = ParcelUtils.readStringFromParcel(parcel);
		mSenderLogin = ParcelUtils.readStringFromParcel(parcel);
        recipientid = ParcelUtils.readStringFromParcel(parcel);
        msgtype = ParcelUtils.readStringFromParcel(parcel);
		// Each boolean is one byte; any nonzero byte reads as true.
		isDeleted = parcel.readByte() != 0;
		isRead = parcel.readByte() != 0;

		// -- Attachments

		final int arrayCount = parcel.readInt();
		// A count of zero leaves mAttachments null rather than empty.
		if (arrayCount > 0)
		{
			mAttachments = new ArrayList<>();
			// add attachments from here
			for (int i = 0; i < arrayCount; i++)
			{
				mAttachments.add(ParcelUtils.readStringFromParcel(parcel));
			}
		}
	}

	/**
	 * 0 tells Android the parcel carries no file descriptors.
	 */
	@Override public int describeContents() {
		return 0;
	}

	public List<String> getAttachments()
	{
		return mAttachments;
	}

	public long getCreated()
	{
		return mCreated;
	}

	public String getExtMessageId()
	{
		return mExtMessageId;
	}

	public String getMessage()
	{
		return mMessage;
	}

    public String getMsgtype() {
        return msgtype;
    }

    public String getRecipientid() {
        return recipientid;
    }

    public String getSenderId()
	{
		return mSenderId;
	}

	public String getSenderLogin()
	{
		return mSenderLogin;
	}

	public String getSenderName()
	{
		return mSenderName;
	}

	public long getUpdated()
	{
		return mUpdated;
	}

	public boolean isDeleted()
	{
		return isDeleted;
	}

	public boolean isRead()
	{
		return isRead;
	}

	public void setAttachments(final List<String> mAttachments)
	{
		this.mAttachments = mAttachments;
	}

	public void setCreated(final long mCreated)
	{
		this.mCreated = mCreated;
	}

	public void setDeleted(final boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	public void setExtMessageId(final String mExtMessageId)
	{
		this.mExtMessageId = mExtMessageId;
	}

	public void setMessage(final String mMessage)
	{
		this.mMessage = mMessage;
	}

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setRead(final boolean isRead)
	{
		this.isRead = isRead;
	}

    public void setRecipientid(String recipientid) {
        this.recipientid = recipientid;
    }

    public void setSenderId(final String mSenderId)
	{
		this.mSenderId = mSenderId;
	}

	public void setSenderLogin(final String mSenderLogin)
	{
		this.mSenderLogin = mSenderLogin;
	}

	public void setSenderName(final String mSenderName)
	{
		this.mSenderName = mSenderName;
	}

	public void setUpdated(final long mUpdated)
	{
		this.mUpdated = mUpdated;
	}

	@Override public void writeToParcel(final Parcel parcel, final int flags) {
		ParcelUtils.writeStringToParcel(parcel, mExtMessageId);
		parcel.writeLong(mCreated);
		parcel.writeLong(mUpdated);
		ParcelUtils.writeStringToParcel(parcel, mSenderName);
		ParcelUtils.writeStringToParcel(parcel, mSenderId);
		ParcelUtils.writeStringToParcel(parcel, mMessage);
		ParcelUtils.writeStringToParcel(parcel, mSenderLogin);
        ParcelUtils.writeStringToParcel(parcel, recipientid);
        ParcelUtils.writeStringToParcel(parcel, msgtype);
		parcel.writeByte((byte) (isDeleted ? 1 : 0));
		parcel.writeByte((byte) (isRead ? 1 : 0));

		// Null is written as count 0, so null and empty lists both arrive as null on the read
		// side.
		if (mAttachments == null)
		{
			parcel.writeInt(0);
		}
		else
		{
			// The count goes first so the reader knows how many strings follow.
			parcel.writeInt(mAttachments.size());
			for (final String attachment : mAttachments)
			{
				ParcelUtils.writeStringToParcel(parcel, attachment);
			}
		}
	}
}
