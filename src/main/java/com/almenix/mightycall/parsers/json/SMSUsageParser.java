/*
 * Copies four optional integer counters from an SMS usage reply into SMSUsageData: the limit, the
 * total count, and the incoming and outgoing counts. Each key is read on its own, so a reply may
 * carry any subset of them. A present value that getInt cannot read as a number, JSON null
 * included, throws JSONException.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.SMSUsageData;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSUsageParser extends AbstractParser<SMSUsageData> {

    @Override
    public SMSUsageData parse(JSONObject jsonObject) throws JSONException {
        SMSUsageData smsUsageData = new SMSUsageData();

        if (jsonObject.has("smslimit")) {
            smsUsageData.setSmsLimit(jsonObject.getInt("smslimit"));
        }

        if (jsonObject.has("smscount")) {
            smsUsageData.setSmsCount(jsonObject.getInt("smscount"));
        }

        if (jsonObject.has("smsincount")) {
            smsUsageData.setSmsInCount(jsonObject.getInt("smsincount"));
        }

        if (jsonObject.has("smsoutcount")) {
            smsUsageData.setSmsOutCount(jsonObject.getInt("smsoutcount"));
        }

        return smsUsageData;
    }
}
