/*
 * Reads the "webtoken" text into a new IssueWebToken, leaving the token unset when the key is
 * missing or its text is exactly "null".
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.IssueWebToken;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueWebTokenParser extends AbstractParser<IssueWebToken> {

    private static final String NULL_VALUE = "null";

    private static final String WEB_TOKEN = "webtoken";

    @Override
    public IssueWebToken parse(JSONObject json) throws JSONException {


        IssueWebToken mIssueWebToken = new IssueWebToken();

        if (json.has(WEB_TOKEN)) {
            String val = json.getString(WEB_TOKEN);
            // Exact, case-sensitive comparison; any other text, including an empty string, is
            // stored as the token.
            if (!val.equals(NULL_VALUE)){
                mIssueWebToken.setWebToken(val);
            }
        }

        return mIssueWebToken;
    }
}
