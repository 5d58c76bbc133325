/*
 * Wraps a response's numeric "result" code in a Result object.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends AbstractParser<Result> {

    public static final String RESULT = "result";
    @Override
    public Result parse(JSONObject json) throws JSONException {

        Result  mResult = new Result ();
        if (json.has(RESULT)) {
            // A missing key leaves Result's default; a value that is not numeric throws
            // JSONException.
            mResult.setResult(json.getInt(RESULT));
        }

        return mResult;
    }
}
