package com.almenix.mightycall.models.types;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a phone number together with its label and region.
 */
public class PhoneLabel implements MightyCallType {
    private String label;
    private String phoneNumber;
    private String regionId;

    /**
     * Keys are "PhoneNumber", "Label" and "RegionId". A JSONException is only printed, so the
     * object may come back partly filled. A null field leaves its key absent, because org.json
     * drops keys put with null.
     */
    public JSONObject getJSONObject() {
        JSONObject toReturn = new JSONObject();

        try {
            toReturn.put("PhoneNumber", phoneNumber);
            toReturn.put("Label", label);
            toReturn.put("RegionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return the regionId
     */
    public String getRegionId() {
        return regionId;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @param regionId
     *            the regionId to set
     */
    public void setRegionId(final String regionId) {
        this.regionId = regionId;
    }

    @Override
    public String toString() {
        // Gives "" if building the JSON fails. Otherwise it gives the same keys as getJSONObject,
        // so change key names in both places together.
        String toReturn = "";
        JSONObject toConvert = new JSONObject();

        try {
            toConvert.put("PhoneNumber", phoneNumber);
            toConvert.put("Label", label);
            toConvert.put("RegionId", regionId);
            toReturn = toConvert.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toReturn;
    }
}
