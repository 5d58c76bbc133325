/*
 * Carries one page of voicemail records: the offset the page was requested at, fixed at
 * construction, a count set separately, and the list itself, which starts empty rather than null.
 */
package com.almenix.mightycall.models.types;

import java.util.ArrayList;
import java.util.List;

public class VMListData implements MightyCallType {

    private final int mOffset;

    private int mCount;

    private List<VMData> mVMList;

    public VMListData(int offset) {
        mVMList = new ArrayList<>(0);
        mOffset = offset;
    }

    public int getCount() {
        return mCount;
    }

    public int getOffset() {
        return mOffset;
    }

    public List<VMData> getVMList() {
        return mVMList;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setVMList(List<VMData> vmList) {
        mVMList = vmList;
    }

}
