/*
 * Maps one message object onto SMSData, copying each known key that is present and leaving the
 * rest at SMSData's defaults; SMSListParser calls it once per array element.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.SMSData;

import org.json.JSONException;
import org.json.JSONObject;

class SMSParser extends AbstractParser<SMSData> {

    @Override
    public SMSData parse(JSONObject jsonObject) throws JSONException {
        SMSData smsData = new SMSData();

        if (jsonObject.has("id")) {
            // String fields get no "null" check here, so a JSON null arrives as the text "null".
            smsData.setId(jsonObject.getString("id"));
        }

        if (jsonObject.has("callerphone")) {
            smsData.setCallerPhone(jsonObject.getString("callerphone"));
        }

        if (jsonObject.has("calledphone")) {
            smsData.setCalledPhone(jsonObject.getString("calledphone"));
        }

        if (jsonObject.has("direction")) {
            smsData.setDirection(jsonObject.getString("direction"));
        }

        if (jsonObject.has("message")) {
            smsData.setMessage(jsonObject.getString("message"));
        }

        if (jsonObject.has("isread")) {
            // A boolean true or the string "true" in any casing gives true; false, null or any
            // other text gives false.
            smsData.setRead("true".equalsIgnoreCase(jsonObject.getString("isread")));
        }

        if (jsonObject.has("created")) {
            // getLong accepts a number or a numeric string; anything else throws JSONException.
            smsData.setCreated(jsonObject.getLong("created"));
        }

        return smsData;
    }
}
