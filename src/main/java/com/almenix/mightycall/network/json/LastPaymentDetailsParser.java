/*
 * Turns the whole JSON object into a LastPaymentDetails with Gson, which fills the class fields
 * from the JSON keys of the same names.
 */
package com.almenix.mightycall.network.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.almenix.mightycall.models.types.LastPaymentDetails;

import org.json.JSONObject;

public class LastPaymentDetailsParser extends AbstractParser<LastPaymentDetails>{

    @Override
    public LastPaymentDetails parse(JSONObject json) {
        // A new Gson with default settings is built on every call; no parser state is kept between
        // calls.
        final Gson gson = new GsonBuilder()
                .create();
        return gson.fromJson(json.toString(), LastPaymentDetails.class);
    }

}
