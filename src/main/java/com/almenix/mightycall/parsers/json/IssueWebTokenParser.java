/*
 * Wraps the reply's "webtoken" string in an IssueWebToken. When the key is absent or JSON null the
 * token stays unset, and an object is still returned rather than null.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.IssueWebToken;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueWebTokenParser extends AbstractParser<IssueWebToken> {

	private static final String WEB_TOKEN = "webtoken";
	private static final String NULL_VALUE = "null";

	@Override
	public IssueWebToken parse(JSONObject jsonObject) throws JSONException {
		IssueWebToken iwt = new IssueWebToken();
		if (jsonObject.has(WEB_TOKEN)) {
			String value = jsonObject.getString(WEB_TOKEN);
			if (!value.equals(NULL_VALUE)) {
				iwt.setWebToken(value);
			}
		}

		return iwt;
	}
}
