/*
 * Pulls the "ip" text from a response and returns it, or an empty string when the key is missing
 * or its text is exactly "null".
 */
package com.almenix.mightycall.network.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalIPParser extends AbstractParser<String> {

    private static final String NULL_VALUE = "null";
    private static final String IP = "ip";

    @Override
    public String parse(JSONObject json) throws JSONException {

        if (json.has(IP)) {
            String ip = json.getString(IP);
            // Case-sensitive, so "NULL" would be returned as an address.
            if (!ip.equals(NULL_VALUE)){
                return ip;
            }
        }
        return "";
    }
}
