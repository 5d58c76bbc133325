/*
 * Reads the integer "result" of a reply into a Result; when the key is absent the Result keeps
 * whatever its constructor sets.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends AbstractParser<Result> {

    /**
     * Name parameter for json reply.
     */
    public static final String RESULT = "result";

    @Override
    public Result parse(JSONObject jsonObject) throws JSONException {
        Result result = new Result();

        if (jsonObject.has(RESULT)) {
            // getInt throws JSONException for a value it cannot read as a number, JSON null
            // included.
            result.setResult(jsonObject.getInt(RESULT));
        }
        return result;
    }
}
