package com.almenix.mightycall.models.types;

/**
 * Contains statistics data around a specific type of entity.
 */
public class TypeStats {
    private int mCount;
    /**
     * mType is a string, not one of the int codes in Type. Nothing here maps one to the other.
     */
    private String mType;
    /**
     * @return the count
     */
    public int getCount() {
        return mCount;
    }
    /**
     * @return the type
     */
    public String getType() {
        return mType;
    }
    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.mCount = count;
    }
    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.mType = type;
    }
}
