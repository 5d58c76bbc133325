/*
 * Copies the reply's "url" string into a PaymentURL, and leaves it unset when the key is missing
 * or null.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.PaymentURL;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentURLParser extends AbstractParser<PaymentURL> {

    @Override
    public PaymentURL parse(JSONObject jsonObject) throws JSONException {
        PaymentURL paymentURL = new PaymentURL();
        if (jsonObject.has("url")) {
            String url = jsonObject.getString("url");
            // Unlike the other parsers here, this compare ignores case, so "NULL" or "Null" is
            // also treated as no URL.
            if (!"null".equalsIgnoreCase(url)) {
                paymentURL.setStringURL(url);
            }
        }
        return paymentURL;
    }
}
