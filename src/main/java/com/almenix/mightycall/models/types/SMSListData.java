package com.almenix.mightycall.models.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of SMSData and information pertinent to those SMS items such as the total number.
 */
@Deprecated
public class SMSListData implements MightyCallType {
    private List<SMSData> mSMSList;
    /**
     * The offset is fixed at construction. Only the list and the count can change afterwards.
     */
    private final int mOffset;
    /**
     * mCount is kept apart from the list size. setSMSList does not touch it, and it stays 0 until
     * setCount is called.
     */
    private int mCount;
    /**
     * Creates a new SMSListData. Sets the list to have no entries by default.
     * @param offset Sets the offset of the list of entries.
     */
    public SMSListData(int offset) {
        // Starts as an empty list, so getSMSList returns a non-null list until setSMSList is given
        // null.
        mSMSList = new ArrayList<>(0);
        mOffset = offset;
    }
    /**
     * @return the count
     */
    public int getCount() {
        return mCount;
    }
    /**
     * @return the offset
     */
    public int getOffset() {
        return mOffset;
    }
    /**
     * @return the sMSList
     */
    public List<SMSData> getSMSList() {
        return mSMSList;
    }
    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.mCount = count;
    }
    /**
     * @param smsList the sMSList to set
     */
    public void setSMSList(List<SMSData> smsList) {
        // Keeps the caller's list reference as is. Later changes to that list show through
        // getSMSList.
        this.mSMSList = smsList;
    }
}
