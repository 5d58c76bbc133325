/*
 * Copies one SMS JSON object into an SMSData, setting each field only when its key is present.
 * Text fields are stored as given, with no "null" filtering. The read flag comes from comparing
 * text, and "created" is read as a long.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.SMSData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMSData JSON parser
 */
class SMSParser extends AbstractParser<SMSData> {

    public  SMSParser(){

    }

    @Override
    public SMSData parse(JSONObject arrayItem) throws JSONException {

        SMSData mSMSData = new SMSData();

        if (arrayItem.has("id")) {
            mSMSData.setId(arrayItem.getString("id"));
        }
        if (arrayItem.has("callerphone")) {
            mSMSData.setCallerPhone(arrayItem.getString("callerphone"));
        }
        if (arrayItem.has("calledphone")) {
            mSMSData.setCalledPhone(arrayItem.getString("calledphone"));
        }
        if (arrayItem.has("direction")) {
            mSMSData.setDirection(arrayItem.getString("direction"));
        }
        if (arrayItem.has("message")) {
            mSMSData.setMessage(arrayItem.getString("message"));
        }
        if (arrayItem.has("isread")) {
            // The value is read as text, and only "true" in any letter case counts as read; any
            // other text gives false.
            mSMSData.setRead("true".equalsIgnoreCase(arrayItem.getString("isread")));
        }
        if (arrayItem.has("created")) {
            // Read as a long; text that is not numeric throws JSONException and aborts this
            // message.
            mSMSData.setCreated(arrayItem.getLong("created"));
        }

        return mSMSData;
    }
}
